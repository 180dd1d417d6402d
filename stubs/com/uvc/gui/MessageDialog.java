// Stands in for the UVC framework's message dialog (com.uvc.gui.MessageDialog).
package com.uvc.gui;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class MessageDialog
{
	/** Shows msg on the event thread; type is a JOptionPane message type; a modal dialog blocks until closed */
	public static void show(Component parent, String msg, String title, int type, boolean modal)
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(() -> show(parent, msg, title, type, modal));
			return;
		}
		JOptionPane pane = new JOptionPane(msg, type);
		JDialog dialog = pane.createDialog(parent, title);
		pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> dialog.dispose());
		dialog.setModal(modal);
		dialog.setVisible(true);
	}
}
