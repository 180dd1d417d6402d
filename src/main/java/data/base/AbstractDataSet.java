package data.base;

import com.uvc.core.AbstractApplication;
import com.uvc.database.ResultSetAdapter;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * A query that reads either the local cache database (offline) or a server procedure (online). A local query
 * keeps its pooled connection until close().
 */
public abstract class AbstractDataSet extends ResultSetAdapter
{
	/** The user whose rows are read */
	protected final int userCode;
	protected final GlobalPoolInterface remoteDb;
	/** Set by a failed local query: close() then rolls back */
	protected boolean hasError;
	private Connection connection;
	private PreparedStatement statement;

	/**
	 * useLocalCache, tables and procedureNames served the framework's cache refresh; the stand-in's cache is the
	 * server's own database, so they are not needed here
	 */
	protected AbstractDataSet(int userCode, AbstractApplication application, boolean useLocalCache, String[] tables,
		String[] procedureNames)
	{
		this.userCode = userCode;
		this.remoteDb = application.getGlobalPool();
	}

	/** The rows from the local database (this) or null on error */
	public abstract ResultSetInterface queryLocal();

	/** The rows from the server procedure or null on error */
	public abstract ResultSetInterface queryRemote();

	/** Offline the local database, online the server */
	public ResultSetInterface query()
	{
		return remoteDb.isWorkingOffline() ? queryLocal() : queryRemote();
	}

	/** A statement on a pooled local connection, kept until close() */
	protected PreparedStatement prepareStatement(String sql) throws SQLException
	{
		connection = remoteDb.getLocalDatabaseManager().getPooledConnection(this, getClass().getSimpleName());
		statement = connection.prepareStatement(sql);
		return statement;
	}

	/** Binds a timestamp; null binds SQL NULL. The flag is the framework's and is not used here */
	protected void setTimestamp(PreparedStatement stmt, int index, Date date, boolean flag) throws SQLException
	{
		if (date == null)
			stmt.setNull(index, Types.TIMESTAMP);
		else
			stmt.setTimestamp(index, new Timestamp(date.getTime()));
	}

	/** Runs the query; its rows are then read through this object */
	protected void openResultSet(PreparedStatement stmt) throws SQLException
	{
		resultSet = stmt.executeQuery();
	}

	@Override
	public void close()
	{
		super.close();
		try
		{
			if (statement != null)
				statement.close();
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
		finally
		{
			statement = null;
			if (connection != null)
				remoteDb.getLocalDatabaseManager().releaseConnection(connection, !hasError);
			connection = null;
		}
	}
}
