// Stands in for the UVC framework's local cache database manager (com.uvc.database.LocalDatabaseManager).
package com.uvc.database;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;

/**
 * An HSQLDB file database with a pool of connections (autocommit off). The schema comes from the classpath
 * resource /schema.sql when the database has no tables yet.
 */
public class LocalDatabaseManager
{
	private final String url;
	private final ArrayDeque<Connection> idle = new ArrayDeque<>();
	private final TableManager tableManager = new TableManager(this);

	/** Opens (or creates) the database whose files are path.* */
	public LocalDatabaseManager(File path)
	{
		url = "jdbc:hsqldb:file:" + path.getAbsolutePath();
		Connection conn = getPooledConnection(this, "LocalDatabaseManager.open");
		boolean ok = false;
		try
		{
			try (Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'"))
			{
				rs.next();
				if (rs.getInt(1) == 0)
					createSchema(stmt);
			}
			ok = true;
		}
		catch (SQLException | IOException e)
		{
			throw new IllegalStateException("Cannot open the database " + url, e);
		}
		finally
		{
			releaseConnection(conn, ok);
		}
	}

	/** Runs the statements of /schema.sql, separated by ';' ("--" starts a comment) */
	private static void createSchema(Statement stmt) throws IOException, SQLException
	{
		String script;
		try (InputStream in = LocalDatabaseManager.class.getResourceAsStream("/schema.sql"))
		{
			script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		for (String sql : script.replaceAll("--[^\n]*", "").split(";"))
			if (!sql.isBlank())
				stmt.execute(sql);
	}

	/** A connection with autocommit off; give it back with releaseConnection */
	public synchronized Connection getPooledConnection(Object owner, String tag)
	{
		try
		{
			Connection conn = idle.isEmpty() ? DriverManager.getConnection(url, "SA", "") : idle.pop();
			conn.setAutoCommit(false);
			return conn;
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(tag, e);
		}
	}

	/** Commits (or rolls back) the connection's work and returns it to the pool */
	public synchronized void releaseConnection(Connection conn, boolean commit)
	{
		try
		{
			if (commit)
				conn.commit();
			else
				conn.rollback();
			idle.push(conn);
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public TableManager getTableManager()
	{
		return tableManager;
	}

	/** Writes the database to disk and closes it */
	public synchronized void shutdown()
	{
		try (Connection conn = DriverManager.getConnection(url, "SA", ""); Statement stmt = conn.createStatement())
		{
			stmt.execute("SHUTDOWN");
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
		idle.clear();
	}
}
