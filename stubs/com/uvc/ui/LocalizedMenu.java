// Stands in for the UVC framework's localized menu (com.uvc.ui.LocalizedMenu).
package com.uvc.ui;

import com.uvc.module.ModuleActionComponentInterface;
import com.uvc.module.ModuleActionComponentInterface.ParentType;
import com.uvc.utils.LocaleUtils;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/** A menu titled from a bundle; before it shows, its update handler gets updateUIMainMenu(this, DEFAULT) */
public class LocalizedMenu extends JMenu implements MenuListener
{
	private ModuleActionComponentInterface updateHandler;

	/** The flag is not used by this stand-in */
	public LocalizedMenu(String bundle, String key, String command, boolean flag)
	{
		super(LocaleUtils.getString(bundle, key));
		if (command != null)
		{
			setActionCommand(command);
			int mnemonic = LocaleUtils.getMnemonic(command, ".MNEMONIC");
			if (mnemonic != 0)
				setMnemonic(mnemonic);
		}
		addMenuListener(this);
	}

	public void setUpdateHandler(ModuleActionComponentInterface handler)
	{
		updateHandler = handler;
	}

	@Override
	public void menuSelected(MenuEvent e)
	{
		if (updateHandler != null)
			updateHandler.updateUIMainMenu(this, ParentType.DEFAULT);
	}

	@Override
	public void menuDeselected(MenuEvent e)
	{
	}

	@Override
	public void menuCanceled(MenuEvent e)
	{
	}
}
