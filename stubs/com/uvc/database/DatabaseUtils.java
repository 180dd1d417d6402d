// Stands in for the UVC framework's SQL helpers (com.uvc.database.DatabaseUtils).
package com.uvc.database;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DatabaseUtils
{
	/** A quoted SQL timestamp literal, 'yyyy-MM-dd HH:mm:ss' */
	public static String getDbDateString(Date date, boolean withTime)
	{
		return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date) + "'";
	}
}
