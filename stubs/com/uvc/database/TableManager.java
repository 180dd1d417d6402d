// Stands in for the UVC framework's local cache table bookkeeping (com.uvc.database.TableManager).
package com.uvc.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.uvc.utils.UVCLogger;

/**
 * Records which cached tables are out of date and when the local copy of a table last changed. The stand-in's
 * cache is the server's own database, so nothing is ever refreshed or deleted.
 */
public class TableManager
{
	private final LocalDatabaseManager database;
	private final Set<String> dirtyTables = new HashSet<>();
	private final Map<String, Date> localModified = new HashMap<>();

	TableManager(LocalDatabaseManager database)
	{
		this.database = database;
	}

	/** Marks the user's copies of the tables as out of date */
	public synchronized void setTablesDirty(int userCode, String[] tables)
	{
		for (String table : tables)
			dirtyTables.add(userCode + "/" + table);
	}

	/** MAX(Code)+1 of the table; 0 when it cannot be read */
	public int getNextLocalIdentity(String table)
	{
		Connection conn = database.getPooledConnection(this, "TableManager.getNextLocalIdentity");
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT COALESCE(MAX(Code), 0) + 1 FROM " + table))
		{
			rs.next();
			return rs.getInt(1);
		}
		catch (SQLException e)
		{
			UVCLogger.log(e, "getNextLocalIdentity " + table, false);
			return 0;
		}
		finally
		{
			database.releaseConnection(conn, true);
		}
	}

	public synchronized void updateLocalLastModifiedDate(String table, Date date)
	{
		localModified.put(table, date);
	}
}
