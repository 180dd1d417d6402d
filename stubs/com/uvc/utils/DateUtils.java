// Stands in for the UVC framework's date helpers (com.uvc.utils.DateUtils).
package com.uvc.utils;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils
{
	/** Formats with format, or the locale's medium date and short time format when it is null */
	public static String formatDate(Date date, TimeZone zone, Object locale, DateFormat format, boolean withTime,
		boolean relative)
	{
		return (format != null ? format : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)).format(date);
	}

	public static DateFormat getDateFormat(int style)
	{
		return DateFormat.getDateInstance(style);
	}
}
