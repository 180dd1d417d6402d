// Stands in for the UVC framework's radio button menu item (com.uvc.ui.ActionRadioMenuItem).
package com.uvc.ui;

import javax.swing.Action;
import javax.swing.JRadioButtonMenuItem;

public class ActionRadioMenuItem extends JRadioButtonMenuItem
{
	public ActionRadioMenuItem(Action action)
	{
		super(action);
	}
}
