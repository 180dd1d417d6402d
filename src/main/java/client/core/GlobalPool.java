package client.core;

import com.uvc.database.LocalDatabaseManager;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.services.GlobalPoolInterface;

import java.io.File;

import server.SqlProcedure;

/**
 * The session of one user: the local database in &lt;dataFolder&gt;/db/notes, and the server procedures, which
 * the stand-in server runs on that same database
 */
public class GlobalPool implements GlobalPoolInterface
{
	/** The link to the server; the stand-in server is always reachable */
	public static class Connection
	{
		public void reconnect(boolean showProgress)
		{
		}
	}

	private final LocalDatabaseManager database;
	private final int userCode;
	private final boolean offline;
	private final Connection connection = new Connection();

	public GlobalPool(File dataFolder, int userCode, boolean offline)
	{
		this.database = new LocalDatabaseManager(new File(dataFolder, "db/notes"));
		this.userCode = userCode;
		this.offline = offline;
	}

	public int getUserIDCode()
	{
		return userCode;
	}

	public boolean isWorkingOffline()
	{
		return offline;
	}

	public boolean isDisconnected()
	{
		return false;
	}

	public boolean isLocalCachingEnabled()
	{
		return true;
	}

	public RemoteProcedureInterface getRemoteProcedure(String name, int paramCount, Object options)
	{
		return new SqlProcedure(database, name, paramCount);
	}

	public LocalDatabaseManager getLocalDatabaseManager()
	{
		return database;
	}

	public Connection getConnection()
	{
		return connection;
	}

	/** Shuts the database down */
	public void close()
	{
		database.shutdown();
	}
}
