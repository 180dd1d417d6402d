// Stands in for the UVC framework's quick search box (com.uvc.ui.QuickSearchField).
package com.uvc.ui;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/** A search text with a clear button; Enter, the button and clear() send "QuickFindAction" to the listener */
public class QuickSearchField extends JPanel
{
	private final JTextField text = new JTextField(15);
	private ActionListener listener;

	private QuickSearchField(ActionListener listener)
	{
		super(new BorderLayout());
		this.listener = listener;
		JButton clearButton = new JButton("x");
		clearButton.setMargin(new Insets(0, 3, 0, 3));
		clearButton.setFocusable(false);
		clearButton.addActionListener(e -> clear());
		text.addActionListener(e -> fire());
		text.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "clear");
		text.getActionMap().put("clear", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				clear();
			}
		});
		add(text, BorderLayout.CENTER);
		add(clearButton, BorderLayout.EAST);
		setMaximumSize(getPreferredSize());
	}

	/** style: the real box's look; not used here */
	public static QuickSearchField create(ActionListener listener, Object style)
	{
		return new QuickSearchField(listener);
	}

	/** Renews the box for a new look and feel; returns it (the same component, keeping its place and text) */
	public QuickSearchField recreate(ActionListener listener)
	{
		this.listener = listener;
		SwingUtilities.updateComponentTreeUI(this);
		return this;
	}

	public String getText()
	{
		return text.getText();
	}

	/** Empties the box and reports the empty search */
	public void clear()
	{
		text.setText("");
		fire();
	}

	private void fire()
	{
		if (listener != null)
			listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "QuickFindAction"));
	}
}
