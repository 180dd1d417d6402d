// Stands in for the UVC framework's toolbar button (com.uvc.ui.ToolbarButton).
package com.uvc.ui;

/** A toolbar button showing its icon and its text, unless the "hideActionText" client property is set */
public class ToolbarButton extends IconButton
{
	public ToolbarButton()
	{
		setFocusable(false);
		setRolloverEnabled(true);
	}
}
