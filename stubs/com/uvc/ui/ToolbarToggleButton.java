// Stands in for the UVC framework's toolbar toggle button (com.uvc.ui.ToolbarToggleButton).
package com.uvc.ui;

import com.uvc.ui.icons.IconLoader;
import com.uvc.utils.LocaleUtils;

import javax.swing.Action;
import javax.swing.JToggleButton;

/** A toolbar toggle button showing its icon and its text */
public class ToolbarToggleButton extends JToggleButton
{
	private String iconKey;

	public ToolbarToggleButton()
	{
		setFocusable(false);
		setRolloverEnabled(true);
	}

	public void setIconKey(String key)
	{
		iconKey = key;
		setIcon(IconLoader.getIcon(key));
	}

	public void setToolTipKey(String bundle, String key)
	{
		setToolTipText(LocaleUtils.getString(bundle, key));
	}

	@Override
	protected void configurePropertiesFromAction(Action action)
	{
		super.configurePropertiesFromAction(action);
		if (iconKey != null)
			setIcon(IconLoader.getIcon(iconKey));
	}
}
