// Stands in for the UVC framework's user tool bar (com.uvc.gui.toolbar.UserToolbar).
package com.uvc.gui.toolbar;

import com.uvc.gui.PopupComboBox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/** The bar above a user's items: the caller places the user combo; the search bar sits at the east side */
public class UserToolbar extends JPanel
{
	private final PopupComboBox userCombo = new PopupComboBox();
	private final JPanel searchBar = new JPanel(new FlowLayout(FlowLayout.LEFT));

	public UserToolbar()
	{
		super(new BorderLayout());
		add(searchBar, BorderLayout.EAST);
	}

	public PopupComboBox getUserCombo()
	{
		return userCombo;
	}

	public JPanel getSearchBar()
	{
		return searchBar;
	}
}
