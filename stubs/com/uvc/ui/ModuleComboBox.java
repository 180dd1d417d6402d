// Stands in for the UVC framework's module combo box (com.uvc.ui.ModuleComboBox).
package com.uvc.ui;

import java.awt.Dimension;

import javax.swing.JComboBox;

/** A combo box with a fixed preferred width and a popup that may be wider than the box */
public class ModuleComboBox extends JComboBox<Object>
{
	private int preferredWidth;
	private int popupWidth;
	private boolean layingOut;

	public void setPreferredWidth(int width)
	{
		preferredWidth = width;
		revalidate();
	}

	public void setPopupWidth(int width)
	{
		popupWidth = width;
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension size = super.getPreferredSize();
		if (preferredWidth > 0)
			size.width = preferredWidth;
		return size;
	}

	@Override
	public void doLayout()
	{
		layingOut = true;
		super.doLayout();
		layingOut = false;
	}

	/** The popup takes its width from getSize() */
	@Override
	public Dimension getSize()
	{
		Dimension size = super.getSize();
		if (!layingOut && popupWidth > size.width)
			size.width = popupWidth;
		return size;
	}
}
