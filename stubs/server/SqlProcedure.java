// Stands in for the UVC server: runs each GV_ procedure the Notes module calls as SQL on the local database.
package server;

import com.uvc.database.LocalDatabaseManager;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetAdapter;
import com.uvc.utils.UVCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import model.db.NoteLinkUpdater;
import model.db.SqlStatements;

/**
 * One call of a server procedure. Parameters follow the procedures' callers (NoteDataSet, NoteRecord,
 * AlertRecord, NoteTypeQuery); an unknown procedure fails. A query keeps its connection until close().
 */
public class SqlProcedure extends ResultSetAdapter implements RemoteProcedureInterface
{
	private static final String NOTE_COLUMNS = "SELECT n.Code, n.TableRef, n.TableRefCode, n.Description, n.NoteTypeCode, n.Notes, "
		+ "n.Status, n.ExpiryDate, n.AccessType, n.CategoryLinks, n.ContactLinks, n.AudioAttached, n.SketchpadAttached, "
		+ "n.NoteColor, n.CustomFieldValues, n.CreatedDate, n.LastModifiedDate, n.BitFlags, n.IndexOffset, n.NoteDate FROM Notes n, ";
	private static final String MATCH = " LIKE UPPER(COALESCE(P.Pat, '%'))";

	private final LocalDatabaseManager database;
	private final String name;
	private final Object[] params;
	private Connection queryConnection;
	private PreparedStatement queryStatement;

	public SqlProcedure(LocalDatabaseManager database, String name, int paramCount)
	{
		this.database = database;
		this.name = name;
		this.params = new Object[paramCount];
	}

	public void setParamValue(int index, short value)
	{
		params[index] = value;
	}

	public void setParamValue(int index, int value)
	{
		params[index] = value;
	}

	public void setParamValue(int index, String value)
	{
		params[index] = value;
	}

	public void setParamValue(int index, boolean value)
	{
		params[index] = value;
	}

	public void setParamValue(int index, Date value, boolean flag)
	{
		params[index] = value == null ? null : new Timestamp(value.getTime());
	}

	/** Failures are logged, never shown */
	public void setShowWarningMessage(boolean show)
	{
	}

	public int executeQuery(boolean codeSort)
	{
		String sql;
		if (name.equals("GV_SelectUserNotes_800"))
			sql = NOTE_COLUMNS + "(VALUES (CAST(? AS SMALLINT), CAST(? AS INTEGER), CAST(? AS SMALLINT), CAST(? AS INTEGER), "
				+ "CAST(? AS VARCHAR(1000)), CAST(? AS SMALLINT), CAST(? AS TIMESTAMP), CAST(? AS TIMESTAMP))) "
				+ "AS P (Mode, UC, TR, NTC, Pat, St, FromD, ToD) WHERE n.UserCode = P.UC AND (P.TR = -1 OR n.TableRef = P.TR) "
				+ "AND (P.St = -2 OR (P.St = -1 AND n.Status <= 2) OR n.Status = P.St) "
				+ "AND (P.FromD IS NULL OR n.NoteDate BETWEEN P.FromD AND P.ToD) AND (P.NTC = 0 OR n.NoteTypeCode = P.NTC) "
				+ "AND (UPPER(n.Description)" + MATCH + " OR UPPER(n.Notes)" + MATCH + " OR UPPER(n.ContactLinks)" + MATCH
				+ " OR UPPER(n.CategoryLinks)" + MATCH + ") AND n.bDeleted < 128 ORDER BY n.Code";
		else if (name.equals("GV_SelectNotes_380"))
			sql = NOTE_COLUMNS + "(VALUES (CAST(? AS SMALLINT), CAST(? AS INTEGER), CAST(? AS INTEGER))) AS P (Mode, NoteCode, UC) "
				+ "WHERE n.Code = P.NoteCode AND n.UserCode = P.UC";
		else if (name.equals("GV_SelectNoteTypes"))
			sql = "SELECT Code, Name, ViewType FROM NoteTypes WHERE UserCode = ? AND bDeleted < 128 ORDER BY IndexOffset, Code";
		else
			return 1;
		queryConnection = database.getPooledConnection(this, name);
		try
		{
			queryStatement = queryConnection.prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				queryStatement.setObject(i + 1, params[i]);
			resultSet = queryStatement.executeQuery();
			return 0;
		}
		catch (SQLException e)
		{
			UVCLogger.log(e, name, true);
			close();
			return 1;
		}
	}

	public int executeSql(int flags)
	{
		return run() > 0 ? 0 : 1;
	}

	public int executeSqlWithPKey()
	{
		return Math.max(run(), 0);
	}

	public void executeSqlNoWait(int flags)
	{
		executeSql(flags);
	}

	@Override
	public void close()
	{
		super.close();
		try
		{
			if (queryStatement != null)
				queryStatement.close();
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
		finally
		{
			queryStatement = null;
			if (queryConnection != null)
				database.releaseConnection(queryConnection, true);
			queryConnection = null;
		}
	}

	@Override
	public String toString()
	{
		return name;
	}

	/** Runs the procedure in one transaction: the generated key of an insert, else the rows changed; -1 on failure */
	private int run()
	{
		Connection conn = database.getPooledConnection(this, name);
		int result = -1;
		try
		{
			result = run(conn);
		}
		catch (Exception e)
		{
			UVCLogger.log(e, name, true);
		}
		database.releaseConnection(conn, result > 0);
		return result;
	}

	private int run(Connection conn) throws SQLException
	{
		switch (name)
		{
			case "GV_Notes_Trx_790":
				return saveNote(conn);
			case "GV_DeleteUndeleteNote_740":
				if (intParam(0) == 10)
				{
					update(conn, "UPDATE Links SET Status = 128 WHERE ToTableRef = 3 AND ToTableRefCode = ? AND Status < 128", 1);
					return update(conn, "UPDATE Notes SET Status = Status + 128, bDeleted = 128, LastModifiedDate = CURRENT_TIMESTAMP "
						+ "WHERE Code = ? AND UserCode = ? AND bDeleted < 128", 1, 2);
				}
				if (intParam(0) < 0 || intParam(0) > 7)
					return -1;
				return update(conn, "UPDATE Notes SET Status = ?, LastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ? "
					+ "AND bDeleted < 128", 0, 1, 2);
			case "GV_UpdateInPlaceNote_380":
			case "GV_UpdateInPlaceName_550":
				String sql = SqlStatements.updateInPlaceQueries[intParam(0) >= 20 ? intParam(0) - 20 : intParam(0)];
				return sql == null ? -1 : update(conn, sql, 2, 1, 3);
			case "GV_UpdateActiveModuleUsers_470":
				return 1;
			case "GV_NoteTypes_Trx":
				if (intParam(0) == 0)
					return insert(conn, "INSERT INTO NoteTypes (UserCode, Name, ViewType, IndexOffset) VALUES (?, ?, ?, ?)", 2, 3, 4, 5);
				return update(conn, "UPDATE NoteTypes SET Name = ?, ViewType = ?, IndexOffset = ? WHERE Code = ? AND UserCode = ? "
					+ "AND bDeleted < 128", 3, 4, 5, 1, 2);
			case "GV_DeleteNoteType":
				return update(conn, "UPDATE NoteTypes SET bDeleted = 128 WHERE Code = ? AND UserCode = ? AND bDeleted < 128", 0, 1);
			default:
				return -1;
		}
	}

	/**
	 * GV_Notes_Trx_790: p0 0 = add, 1 = update; p1..p23 the note (NoteRecord's columns: Code, TableRef,
	 * TableRefCode, UserCode, Description, NoteTypeCode, Notes, Status, ExpiryDate, ModifiedByUserCode, AccessType,
	 * CategoryLinks, ContactLinks, AudioAttached, SketchpadAttached, NoteColor, CustomFieldValues, CreatedDate,
	 * LastModifiedDate, ContactLinkCodes, BitFlags, IndexOffset, NoteDate); p24..p29 its alert (AlertRecord's:
	 * Code, TableRef, RecordCode, TableRefCode, AlertType, AlertDate)
	 */
	private int saveNote(Connection conn) throws SQLException
	{
		int result, code;
		if (intParam(0) == 0)
		{
			code = result = insert(conn, "INSERT INTO Notes (TableRef, TableRefCode, UserCode, Description, NoteTypeCode, Notes, Status, "
				+ "ExpiryDate, ModifiedByUserCode, AccessType, CategoryLinks, ContactLinks, AudioAttached, SketchpadAttached, NoteColor, "
				+ "CustomFieldValues, CreatedDate, BitFlags, IndexOffset, NoteDate, LastModifiedDate) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, "
				+ "?, ?, ?, ?, ?, ?, ?, COALESCE(CAST(? AS TIMESTAMP), CURRENT_TIMESTAMP), ?, ?, ?, CURRENT_TIMESTAMP)",
				2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 21, 22, 23);
		}
		else
		{
			code = intParam(1);
			result = update(conn, "UPDATE Notes SET TableRef = ?, TableRefCode = ?, UserCode = ?, Description = ?, NoteTypeCode = ?, "
				+ "Notes = ?, Status = ?, ExpiryDate = ?, ModifiedByUserCode = ?, AccessType = ?, CategoryLinks = ?, ContactLinks = ?, "
				+ "AudioAttached = ?, SketchpadAttached = ?, NoteColor = ?, CustomFieldValues = ?, BitFlags = ?, IndexOffset = ?, "
				+ "NoteDate = ?, LastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND bDeleted < 128",
				2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 21, 22, 23, 1);
		}
		if (result <= 0)
			return result;
		if (params[20] != null)
		{
			try (PreparedStatement remove = conn.prepareStatement("UPDATE Links SET Status = 128 WHERE ToTableRef = 3 AND ToTableRefCode = ? "
					+ "AND FromTableRef = " + NoteLinkUpdater.CONTACT_REF + " AND Status < 128");
				PreparedStatement add = conn.prepareStatement("INSERT INTO Links (UserCode, FromTableRef, FromTableRefCode, ToTableRef, "
					+ "ToTableRefCode) VALUES (?, " + NoteLinkUpdater.CONTACT_REF + ", ?, 3, ?)"))
			{
				remove.setInt(1, code);
				remove.executeUpdate();
				for (String contact : ((String) params[20]).split("[,;]"))
					if (!contact.isBlank())
					{
						add.setObject(1, params[4]);
						add.setInt(2, Integer.parseInt(contact.trim()));
						add.setInt(3, code);
						add.executeUpdate();
					}
			}
		}
		if (intParam(24) == 0 && intParam(28) != 0)
		{
			try (PreparedStatement stmt = conn.prepareStatement("INSERT INTO Alert (TableRef, RecordCode, TableRefCode, AlertType, AlertDate) "
				+ "VALUES (1, ?, ?, ?, ?)"))
			{
				stmt.setInt(1, code);
				stmt.setObject(2, params[3]);
				stmt.setObject(3, params[28]);
				stmt.setObject(4, params[29]);
				stmt.executeUpdate();
			}
		}
		else if (intParam(24) != 0)
			update(conn, "UPDATE Alert SET AlertType = ?, AlertDate = ? WHERE Code = ?", 28, 29, 24);
		return result;
	}

	private int intParam(int index)
	{
		return ((Number) params[index]).intValue();
	}

	/** Runs sql with the parameters of the given indexes; the rows changed */
	private int update(Connection conn, String sql, int... paramIndexes) throws SQLException
	{
		try (PreparedStatement stmt = conn.prepareStatement(sql))
		{
			bind(stmt, paramIndexes);
			return stmt.executeUpdate();
		}
	}

	/** Runs the INSERT sql with the parameters of the given indexes; the generated key */
	private int insert(Connection conn, String sql, int... paramIndexes) throws SQLException
	{
		try (PreparedStatement stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS))
		{
			bind(stmt, paramIndexes);
			stmt.executeUpdate();
			try (ResultSet keys = stmt.getGeneratedKeys())
			{
				return keys.next() ? keys.getInt(1) : -1;
			}
		}
	}

	private void bind(PreparedStatement stmt, int[] paramIndexes) throws SQLException
	{
		for (int i = 0; i < paramIndexes.length; i++)
			stmt.setObject(i + 1, params[paramIndexes[i]]);
	}
}
