// Stands in for the UVC framework's localized menu item (com.uvc.ui.LocalizedMenuItem).
package com.uvc.ui;

import com.uvc.ui.icons.IconLoader;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class LocalizedMenuItem extends JMenuItem
{
	public LocalizedMenuItem()
	{
	}

	public LocalizedMenuItem(Action action)
	{
		super(action);
	}

	/** The flag is not used by this stand-in */
	public LocalizedMenuItem(Action action, boolean flag)
	{
		super(action);
	}

	public void setMenuIcon(String iconKey)
	{
		setIcon(IconLoader.getIcon(iconKey));
	}
}
