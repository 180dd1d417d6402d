// Stands in for the UVC framework's module toolbar toggle button (com.uvc.ui.ModuleToolbarToggleButton).
package com.uvc.ui;

public class ModuleToolbarToggleButton extends ToolbarToggleButton
{
}
