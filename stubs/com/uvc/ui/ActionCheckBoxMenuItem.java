// Stands in for the UVC framework's check box menu item (com.uvc.ui.ActionCheckBoxMenuItem).
package com.uvc.ui;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

public class ActionCheckBoxMenuItem extends JCheckBoxMenuItem
{
	public ActionCheckBoxMenuItem(Action action)
	{
		super(action);
	}
}
