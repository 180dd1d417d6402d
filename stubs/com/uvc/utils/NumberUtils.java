// Stands in for the UVC framework's number helpers (com.uvc.utils.NumberUtils).
package com.uvc.utils;

public class NumberUtils
{
	public static int parseInt(String value, int defaultValue)
	{
		try
		{
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
