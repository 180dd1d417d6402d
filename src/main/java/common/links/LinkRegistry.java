package common.links;

import com.uvc.database.LocalDatabaseManager;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.UVCLogger;

import common.LinkedItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;

/** Stores the link between a saved note and the item it was made from */
public class LinkRegistry
{
	/**
	 * Stores a Links row from the item (itemType, itemId, owned by contactUserCode) to the note (3, noteId) of
	 * ownerCode; a link that is already there is updated. mode is the framework's and is not used here.
	 */
	public static boolean register(GlobalPoolInterface pool, int mode, LinkedItem item)
	{
		LocalDatabaseManager db = pool.getLocalDatabaseManager();
		Connection conn = db.getPooledConnection(null, "LinkRegistry.register");
		boolean success = false;
		// The update runs first. The insert runs only when no live row (Status < 128) matched,
		// which keeps one live link per item and note.
		try (PreparedStatement update = conn.prepareStatement("UPDATE Links SET UserCode = ?, FromUserCode = ?, LinkType = ?, Flags = ?, "
				+ "localLastModifiedDate = CURRENT_TIMESTAMP WHERE FromTableRef = ? AND FromTableRefCode = ? AND ToTableRef = 3 "
				+ "AND ToTableRefCode = ? AND Status < 128");
			PreparedStatement insert = conn.prepareStatement("INSERT INTO Links (UserCode, FromUserCode, LinkType, Flags, FromTableRef, "
				+ "FromTableRefCode, ToTableRef, ToTableRefCode, localLastModifiedDate) VALUES (?, ?, ?, ?, ?, ?, 3, ?, CURRENT_TIMESTAMP)"))
		{
			// Both statements take the same seven parameters in the same order. In the insert the
			// seventh is ToTableRefCode, because ToTableRef is fixed at 3.
			for (PreparedStatement stmt : new PreparedStatement[] {update, insert})
			{
				stmt.setInt(1, item.ownerCode);
				stmt.setInt(2, item.contactUserCode);
				stmt.setInt(3, item.contactType);
				stmt.setInt(4, item.linkFlags);
				stmt.setInt(5, item.itemType);
				stmt.setInt(6, item.itemId);
				stmt.setInt(7, item.noteId);
			}
			// An exception in either statement is logged and makes the result false.
			if (update.executeUpdate() == 0)
				insert.executeUpdate();
			success = true;
		}
		catch (Exception e)
		{
			UVCLogger.log(e, null, true);
		}
		db.releaseConnection(conn, success);
		// The Links table's modified date moves only after a successful store.
		if (success)
			db.getTableManager().updateLocalLastModifiedDate("Links", Calendar.getInstance().getTime());
		return success;
	}
}
