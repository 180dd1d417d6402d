// Stands in for the UVC framework's date helpers (com.uvc.utils.DateUtils).
package com.uvc.utils;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils
{
	/** Formats with format, or the locale's medium date (and time) format when it is null */
	public static String formatDate(Date date, TimeZone zone, Object locale, DateFormat format, boolean withTime,
		boolean relative)
	{
		if (date == null)
			return "";
		if (format == null)
			format = withTime ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
				: DateFormat.getDateInstance(DateFormat.MEDIUM);
		if (zone != null)
			format.setTimeZone(zone);
		return format.format(date);
	}

	public static DateFormat getDateFormat(int style)
	{
		return DateFormat.getDateInstance(style);
	}
}
