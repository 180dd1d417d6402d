// Stands in for the UVC framework's platform helpers (com.uvc.utils.SystemUtils).
package com.uvc.utils;

public class SystemUtils
{
	public static boolean isMac()
	{
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
	}
}
