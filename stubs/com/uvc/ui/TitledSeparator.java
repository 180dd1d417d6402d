// Stands in for the UVC framework's titled separator (com.uvc.ui.TitledSeparator).
package com.uvc.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/** A title followed by a horizontal line */
public class TitledSeparator extends JPanel
{
	private final JLabel title = new JLabel();

	public TitledSeparator()
	{
		super(new GridBagLayout());
		setOpaque(false);
		GridBagConstraints c = new GridBagConstraints();
		add(title, c);
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 6, 0, 0);
		add(new JSeparator(), c);
	}

	public void setTitle(String text)
	{
		title.setText(text);
	}
}
