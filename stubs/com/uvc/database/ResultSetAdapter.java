// Stands in for the UVC framework's JDBC cursor base (com.uvc.database.ResultSetAdapter): a java.sql.ResultSet read as a ResultSetInterface.
package com.uvc.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/** Getters take 0-based column indexes; a failing getter throws IllegalStateException */
public abstract class ResultSetAdapter implements ResultSetInterface
{
	/** The rows being read; null before a query and after close() */
	protected ResultSet resultSet;

	public boolean moveNext()
	{
		try
		{
			return resultSet != null && resultSet.next();
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public int getLong(int column)
	{
		try
		{
			return resultSet.getInt(column + 1);
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public short getShort(int column)
	{
		try
		{
			return resultSet.getShort(column + 1);
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String getString(int column)
	{
		try
		{
			return resultSet.getString(column + 1);
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String getStringNoNull(int column)
	{
		String value = getString(column);
		return value == null ? "" : value;
	}

	public Date getDate(int column)
	{
		try
		{
			Timestamp value = resultSet.getTimestamp(column + 1);
			return value == null ? null : new Date(value.getTime());
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public boolean getBoolean(int column)
	{
		try
		{
			return resultSet.getBoolean(column + 1);
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Closes the rows; subclasses also release the statement and connection behind them */
	public void close()
	{
		try
		{
			if (resultSet != null)
				resultSet.close();
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
		resultSet = null;
	}
}
