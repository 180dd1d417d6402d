// Stands in for the UVC framework's action factory (com.uvc.ui.ActionFactory).
package com.uvc.ui;

import com.uvc.utils.LocaleUtils;

import java.awt.event.ActionListener;

import javax.swing.Action;

/**
 * Builds LocaleActions: the text comes from the bundle, the command String is kept as given (callers compare
 * it with ==). The plain variants set no mnemonic; the *WithText variants show textKey and use key as tooltip.
 */
public class ActionFactory
{
	public static LocaleAction createAction(String bundle, String key, String cmd, ActionListener listener)
	{
		return withMnemonic(createPlainAction(bundle, key, cmd, listener), cmd);
	}

	public static LocaleAction createActionWithText(String bundle, String key, String textKey, String cmd,
		ActionListener listener)
	{
		return withMnemonic(createPlainActionWithText(bundle, key, textKey, cmd, listener), cmd);
	}

	/** The three flags are not used by this stand-in */
	public static LocaleAction createActionWithFlags(String bundle, String key, String textKey, String cmd,
		ActionListener listener, boolean flag1, boolean flag2, boolean flag3)
	{
		return createActionWithText(bundle, key, textKey, cmd, listener);
	}

	public static LocaleAction createPlainAction(String bundle, String key, String cmd, ActionListener listener)
	{
		return new LocaleAction(LocaleUtils.getString(bundle, key), cmd, listener);
	}

	public static LocaleAction createPlainActionWithText(String bundle, String key, String textKey, String cmd,
		ActionListener listener)
	{
		LocaleAction action = new LocaleAction(LocaleUtils.getString(bundle, textKey), cmd, listener);
		action.putValue(Action.SHORT_DESCRIPTION, LocaleUtils.getString(bundle, key));
		return action;
	}

	private static LocaleAction withMnemonic(LocaleAction action, String cmd)
	{
		int mnemonic = cmd == null ? 0 : LocaleUtils.getMnemonic(cmd, ".MNEMONIC");
		if (mnemonic != 0)
			action.putValue(Action.MNEMONIC_KEY, mnemonic);
		return action;
	}
}
