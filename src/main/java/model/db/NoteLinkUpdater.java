package model.db;

import com.uvc.database.LocalDatabaseManager;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.UVCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;

/** Keeps the local contact links of a record (Links rows with FromTableRef 2) in line with its linked contacts */
public class NoteLinkUpdater
{
	/** FromTableRef of a contact */
	public static final int CONTACT_REF = 2;

	/**
	 * Replaces the contact links of record (toTableRef, recordCode) by links to the contacts whose codes are in
	 * contactLinkCodes (joined by "," or ";"); nothing happens when the codes are null. The links belong to the
	 * logged-in user. tableRefCode and the two ints are the framework's and are not used here; contactLinks (the
	 * names) live in the record itself.
	 */
	public static boolean updateLinks(GlobalPoolInterface pool, int toTableRef, int recordCode, int tableRefCode, int unused1,
		int unused2, String contactLinks, String contactLinkCodes)
	{
		if (contactLinkCodes == null)
			return true;
		LocalDatabaseManager db = pool.getLocalDatabaseManager();
		Connection conn = db.getPooledConnection(null, "NoteLinkUpdater.updateLinks");
		boolean success = false;
		try (PreparedStatement remove = conn.prepareStatement("UPDATE Links SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP "
				+ "WHERE ToTableRef = ? AND ToTableRefCode = ? AND FromTableRef = " + CONTACT_REF + " AND Status < 128");
			PreparedStatement add = conn.prepareStatement("INSERT INTO Links (UserCode, FromTableRef, FromTableRefCode, ToTableRef, "
				+ "ToTableRefCode, localLastModifiedDate) VALUES (?, " + CONTACT_REF + ", ?, ?, ?, CURRENT_TIMESTAMP)"))
		{
			remove.setInt(1, toTableRef);
			remove.setInt(2, recordCode);
			remove.executeUpdate();
			for (String code : contactLinkCodes.split("[,;]"))
				if (!code.isBlank())
				{
					add.setInt(1, pool.getUserIDCode());
					add.setInt(2, Integer.parseInt(code.trim()));
					add.setInt(3, toTableRef);
					add.setInt(4, recordCode);
					add.executeUpdate();
				}
			success = true;
		}
		catch (Exception e)
		{
			UVCLogger.log(e, null, true);
		}
		db.releaseConnection(conn, success);
		if (success)
			db.getTableManager().updateLocalLastModifiedDate("Links", Calendar.getInstance().getTime());
		return success;
	}
}
