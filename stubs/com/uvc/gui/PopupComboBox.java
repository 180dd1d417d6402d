// Stands in for the UVC framework's combo box with a wide popup (com.uvc.gui.PopupComboBox).
package com.uvc.gui;

import java.awt.Dimension;

import javax.swing.JComboBox;

/** A combo box whose popup list may be wider than the box */
public class PopupComboBox<E> extends JComboBox<E>
{
	private int popupWidth;
	private boolean layingOut;

	public void setPopupWidth(int width)
	{
		popupWidth = width;
	}

	@Override
	public void doLayout()
	{
		layingOut = true;
		try
		{
			super.doLayout();
		}
		finally
		{
			layingOut = false;
		}
	}

	/** Outside layout the width is at least the popup width, which the UI uses to size the popup */
	@Override
	public Dimension getSize()
	{
		Dimension size = super.getSize();
		if (!layingOut && size.width < popupWidth)
			size.width = popupWidth;
		return size;
	}
}
