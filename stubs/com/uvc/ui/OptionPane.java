// Stands in for the UVC framework's option dialogs (com.uvc.ui.OptionPane).
package com.uvc.ui;

import com.uvc.gui.ProgressListener;
import com.uvc.utils.LocaleUtils;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class OptionPane extends JOptionPane
{
	/** optionType value for the Save / Don't save / Cancel question */
	public static final int SAVE_DISCARD_CANCEL_OPTION = 20;

	/**
	 * Asks the question in a modal dialog on the event thread, then calls callback.onProgressAction(callbackId,
	 * option) there: 0 = yes/save, 1 = no/don't save, 2 = cancel (closing the dialog counts as no for YES_NO,
	 * else as cancel). optionType is a JOptionPane option type or SAVE_DISCARD_CANCEL_OPTION.
	 */
	public static void showConfirm(Component parent, String msg, String title, int optionType, int messageType,
		int callbackId, ProgressListener callback, boolean modal)
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(() -> showConfirm(parent, msg, title, optionType, messageType, callbackId,
				callback, modal));
			return;
		}
		int option;
		if (optionType == SAVE_DISCARD_CANCEL_OPTION)
		{
			Object[] options = { LocaleUtils.getText("Save"), LocaleUtils.getText("Dont_Save"),
				LocaleUtils.getText("Cancel") };
			option = showOptionDialog(parent, msg, title, YES_NO_CANCEL_OPTION, messageType, null, options,
				options[0]);
		}
		else
			option = showConfirmDialog(parent, msg, title, optionType, messageType);
		if (option == CLOSED_OPTION)
			option = optionType == YES_NO_OPTION ? NO_OPTION : CANCEL_OPTION;
		if (callback != null)
			callback.onProgressAction(callbackId, option);
	}
}
