// Stands in for the UVC framework's forward cursor over query rows (com.uvc.database.ResultSetInterface).
package com.uvc.database;

import java.util.Date;

/** moveNext() before each row; getters take 0-based column indexes */
public interface ResultSetInterface
{
	boolean moveNext();

	int getLong(int column);

	short getShort(int column);

	String getString(int column);

	/** The value, or "" for null */
	String getStringNoNull(int column);

	Date getDate(int column);

	boolean getBoolean(int column);

	void close();
}
