// Stands in for the UVC framework's icon button (com.uvc.ui.IconButton).
package com.uvc.ui;

import com.uvc.ui.icons.IconLoader;

import javax.swing.Action;
import javax.swing.JButton;

/** A button showing the icon named by its icon key, also after setAction */
public class IconButton extends JButton
{
	private String iconKey;

	public void setIconKey(String key)
	{
		iconKey = key;
		setIcon(IconLoader.getIcon(key));
	}

	@Override
	protected void configurePropertiesFromAction(Action action)
	{
		super.configurePropertiesFromAction(action);
		if (iconKey != null)
			setIcon(IconLoader.getIcon(iconKey));
	}
}
