// Stands in for the UVC framework's preference store (com.uvc.utils.PreferenceProperties).
package com.uvc.utils;

import java.util.Properties;

/** Properties with optional sections (a section prefixes the key with "section.") */
public class PreferenceProperties extends Properties
{
	private static String key(String section, String key)
	{
		return section == null ? key : section + '.' + key;
	}

	public int getInt(String section, String key, int defaultValue)
	{
		return NumberUtils.parseInt(getProperty(key(section, key)), defaultValue);
	}

	public void putInt(String section, String key, int value)
	{
		setProperty(key(section, key), Integer.toString(value));
	}

	public String getString(String section, String key, String defaultValue)
	{
		return getProperty(key(section, key), defaultValue);
	}

	public void putString(String section, String key, String value)
	{
		if (value == null)
			remove(key(section, key));
		else
			setProperty(key(section, key), value);
	}
}
