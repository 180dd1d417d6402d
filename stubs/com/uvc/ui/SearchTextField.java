// Stands in for the UVC framework's search text field (com.uvc.ui.SearchTextField).
package com.uvc.ui;

import javax.swing.JTextField;

public class SearchTextField extends JTextField
{
	public SearchTextField()
	{
		putClientProperty("JTextField.variant", "search");
	}
}
