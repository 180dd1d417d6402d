// Stands in for the UVC framework's default-date source (com.uvc.gui.CalendarSource).
package com.uvc.gui;

import java.util.Calendar;

/** Gives date pickers the date they start from */
public interface CalendarSource
{
	Calendar getDefaultCalendar();
}
