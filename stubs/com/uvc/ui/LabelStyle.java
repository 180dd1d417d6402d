// Stands in for the UVC framework's label styles (com.uvc.ui.LabelStyle).
package com.uvc.ui;

public enum LabelStyle
{
	CAPTION, VALUE, STATUS
}
