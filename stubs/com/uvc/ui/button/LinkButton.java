// Stands in for the UVC framework's hyperlink button (com.uvc.ui.button.LinkButton).
package com.uvc.ui.button;

import java.awt.Cursor;
import java.awt.Insets;

import javax.swing.JButton;

/** A button drawn as a link: no border or background, hand cursor */
public class LinkButton extends JButton
{
	public LinkButton()
	{
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setMargin(new Insets(0, 0, 0, 0));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	/** Every style is drawn flat here; the icon size is not used by this stand-in */
	public LinkButton(ButtonStyle style, int iconSize)
	{
		this();
	}
}
