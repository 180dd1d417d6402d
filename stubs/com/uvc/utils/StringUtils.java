// Stands in for the UVC framework's string helpers (com.uvc.utils.StringUtils).
package com.uvc.utils;

import java.util.ArrayList;

public class StringUtils
{
	/** Splits at each separator, keeping empty fields */
	public static String[] split(String value, char separator)
	{
		ArrayList<String> parts = new ArrayList<>();
		int start = 0;
		for (int i = value.indexOf(separator); i >= 0; i = value.indexOf(separator, start))
		{
			parts.add(value.substring(start, i));
			start = i + 1;
		}
		parts.add(value.substring(start));
		return parts.toArray(new String[0]);
	}

	/** Replaces every occurrence of from, literally */
	public static String replace(String value, String from, String to)
	{
		return value.replace(from, to);
	}
}
