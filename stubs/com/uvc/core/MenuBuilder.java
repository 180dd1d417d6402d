// Stands in for the UVC desktop's shared menus (com.uvc.core.MenuBuilder).
package com.uvc.core;

import com.uvc.utils.LocaleUtils;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class MenuBuilder
{
	/** A Help menu with the About item */
	public JMenu getHelpMenu()
	{
		JMenu help = new JMenu(LocaleUtils.getText("Help"));
		JMenuItem about = new JMenuItem(LocaleUtils.getText("About"));
		about.addActionListener(e -> JOptionPane.showMessageDialog(help, "UVC Notes"));
		help.add(about);
		return help;
	}
}
