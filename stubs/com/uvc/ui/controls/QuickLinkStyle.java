// Stands in for the UVC framework's quick-link styles (com.uvc.ui.controls.QuickLinkStyle).
package com.uvc.ui.controls;

public enum QuickLinkStyle
{
	DEFAULT
}
