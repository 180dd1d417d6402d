// Stands in for the UVC framework's locale helpers (com.uvc.utils.LocaleUtils).
package com.uvc.utils;

import java.awt.ComponentOrientation;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocaleUtils
{
	/** The text of key in the bundle, or the key itself when it is missing */
	public static String getString(String bundle, String key)
	{
		try
		{
			return ResourceBundle.getBundle(bundle).getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}

	/** The text of key in the application's main bundle */
	public static String getText(String key)
	{
		return getString("Resources/LocaleInfo", key);
	}

	/** The mnemonic key code stored for an action command, 0 when there is none */
	public static int getMnemonic(String actionCommand, String suffix)
	{
		String value = getText(actionCommand + suffix);
		if (value.equals(actionCommand + suffix) || value.isEmpty())
			return 0;
		return KeyEvent.getExtendedKeyCodeForChar(value.charAt(0));
	}

	public static DateFormat getDateFormat()
	{
		return DateFormat.getDateInstance(DateFormat.MEDIUM);
	}

	public static DateFormat getDateTimeFormat()
	{
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
	}

	public static ComponentOrientation getComponentOrientation()
	{
		return ComponentOrientation.getOrientation(Locale.getDefault());
	}
}
