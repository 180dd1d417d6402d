// Stands in for the UVC framework's module toolbar button (com.uvc.ui.ModuleToolbarButton).
package com.uvc.ui;

public class ModuleToolbarButton extends ToolbarButton
{
}
