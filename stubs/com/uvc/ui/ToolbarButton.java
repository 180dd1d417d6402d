// Stands in for the UVC framework's toolbar button (com.uvc.ui.ToolbarButton).
package com.uvc.ui;

/**
 * A toolbar button: shows its icon, and its text only while no icon key is set (the "hideActionText" client
 * property is honoured by AbstractButton itself).
 */
public class ToolbarButton extends IconButton
{
	public ToolbarButton()
	{
		setFocusable(false);
		setRolloverEnabled(true);
	}

	@Override
	public void setIconKey(String key)
	{
		super.setIconKey(key);
		setHideActionText(key != null);
	}
}
