// Stands in for the UVC framework's button styles (com.uvc.ui.button.ButtonStyle).
package com.uvc.ui.button;

public enum ButtonStyle
{
	FLAT
}
