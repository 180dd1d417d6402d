// Stands in for the UVC framework's localized action (com.uvc.ui.LocaleAction).
package com.uvc.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

/** An action carrying a localized text and a command; forwards to its listener when it has one */
public class LocaleAction extends AbstractAction
{
	private final ActionListener listener;

	public LocaleAction(String text, String command, ActionListener listener)
	{
		super(text);
		putValue(ACTION_COMMAND_KEY, command);
		this.listener = listener;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (listener != null)
			listener.actionPerformed(e);
	}
}
