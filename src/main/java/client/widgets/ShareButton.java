/*
 * A button with the localized Share label that sends the action command "ShareAction" to the given
 * listener and never takes keyboard focus.
 */
package client.widgets;

import com.uvc.utils.LocaleUtils;

import java.awt.event.ActionListener;

import javax.swing.JButton;

/** The search bar's Share button: fires "ShareAction" */
public class ShareButton extends JButton
{
	public ShareButton(int module, ActionListener listener)
	{
		super(LocaleUtils.getString("Resources/Note/LocaleInfo", "Share"));
		setActionCommand("ShareAction");
		addActionListener(listener);
		setFocusable(false);
	}
}
