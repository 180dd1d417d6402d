// Stands in for the UVC framework's localized tool bar (com.uvc.gui.LocalizedToolBar).
package com.uvc.gui;

import com.uvc.utils.LocaleUtils;

import javax.swing.JToolBar;

/** A fixed horizontal tool bar whose title comes from a bundle */
public class LocalizedToolBar extends JToolBar
{
	/** The style number is not used by this stand-in */
	public LocalizedToolBar(int style)
	{
		setFloatable(false);
	}

	public void setLocalizedTitle(String bundle, String key)
	{
		setName(LocaleUtils.getString(bundle, key));
	}
}
