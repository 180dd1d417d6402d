// Stands in for the UVC framework's search button (com.uvc.ui.controls.SearchButton).
package com.uvc.ui.controls;

import com.uvc.utils.LocaleUtils;

import java.awt.event.ActionListener;

import javax.swing.JButton;

/** A "Find" button that sends the command "FindAction" to its listener */
public class SearchButton extends JButton
{
	public SearchButton(ActionListener listener)
	{
		super(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Find"));
		setActionCommand("FindAction");
		addActionListener(listener);
	}
}
