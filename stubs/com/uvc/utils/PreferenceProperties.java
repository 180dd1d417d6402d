// Stands in for the UVC framework's preference store (com.uvc.utils.PreferenceProperties).
package com.uvc.utils;

import java.util.Properties;

/** Properties read and written as numbers and strings (the callers use no sections) */
public class PreferenceProperties extends Properties
{
	public int getInt(String section, String key, int defaultValue)
	{
		return NumberUtils.parseInt(getProperty(key), defaultValue);
	}

	public void putInt(String section, String key, int value)
	{
		setProperty(key, Integer.toString(value));
	}

	public String getString(String section, String key, String defaultValue)
	{
		return getProperty(key, defaultValue);
	}

	public void putString(String section, String key, String value)
	{
		if (value == null)
			remove(key);
		else
			setProperty(key, value);
	}
}
