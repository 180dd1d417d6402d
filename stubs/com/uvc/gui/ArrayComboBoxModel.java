// Stands in for the UVC framework's array combo box model (com.uvc.gui.ArrayComboBoxModel).
package com.uvc.gui;

import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class ArrayComboBoxModel<E> extends DefaultComboBoxModel<E>
{
	/** selectFirst: select the first item; else nothing is selected */
	public ArrayComboBoxModel(E[] items, boolean selectFirst)
	{
		super(items);
		if (!selectFirst)
			setSelectedItem(null);
	}

	/** The items, the first one selected */
	public ArrayComboBoxModel(List<E> items)
	{
		super(new Vector<>(items));
	}
}
