package plugin.db;

import com.uvc.core.AbstractApplication;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.UVCLogger;

import data.base.AbstractDataSet;
import model.db.NoteLinkUpdater;

import java.sql.PreparedStatement;

/**
 * The items linked to a record, contacts left out. Rows: 0 ToTableRefCode (int), 1 FromTableRef (short),
 * 2 FromTableRefCode (int), 3 LinkType (short), 4 FromUserCode (int), 5 Flags (int).
 */
public class LinkQueryBuilder extends AbstractDataSet
{
	private final int toTableRef, recordCode;

	/** kind and mode are the framework's query options; the stand-in has one link query */
	public LinkQueryBuilder(int kind, int mode, int toTableRef, int recordCode, int userCode, AbstractApplication application)
	{
		super(userCode, application, true, new String[] {"ContactLinks"}, new String[0]);
		this.toTableRef = toTableRef;
		this.recordCode = recordCode;
	}

	/**
	 * Brings the user's cached links up to date before a query; the stand-in's cache is the server's own
	 * database, so there is nothing to fetch
	 */
	public static void prepare(GlobalPoolInterface pool, int userCode)
	{
	}

	/** The links from the local cache (see prepare), or null on error */
	public ResultSetInterface execute()
	{
		return queryLocal();
	}

	@Override
	public ResultSetInterface queryLocal()
	{
		try
		{
			PreparedStatement stmt = prepareStatement("SELECT ToTableRefCode, FromTableRef, FromTableRefCode, LinkType, FromUserCode, Flags "
				+ "FROM Links WHERE ToTableRef = ? AND ToTableRefCode = ? AND UserCode = ? AND Status < 128 AND FromTableRef <> "
				+ NoteLinkUpdater.CONTACT_REF + " ORDER BY Code");
			stmt.setInt(1, toTableRef);
			stmt.setInt(2, recordCode);
			stmt.setInt(3, userCode);
			openResultSet(stmt);
			return this;
		}
		catch (Throwable t)
		{
			UVCLogger.log(t, null, true);
			hasError = true;
			close();
		}
		return null;
	}

	/** Links are read from the local cache only (see prepare) */
	@Override
	public ResultSetInterface queryRemote()
	{
		return queryLocal();
	}
}
