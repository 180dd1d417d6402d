// Stands in for the UVC framework's quick-link button (com.uvc.ui.controls.QuickLinkButton).
package com.uvc.ui.controls;

import com.uvc.ui.icons.IconLoader;
import com.uvc.ui.util.IconScaler;

import java.awt.Cursor;

import javax.swing.JButton;

/** A link-style button whose icon is drawn at the given size */
public class QuickLinkButton extends JButton
{
	private final int iconSize;

	public QuickLinkButton(QuickLinkStyle style, int iconSize)
	{
		this.iconSize = iconSize;
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	public void setIconKey(String key)
	{
		setIcon(IconScaler.scale(IconLoader.getIcon(key), iconSize, iconSize, true));
	}
}
