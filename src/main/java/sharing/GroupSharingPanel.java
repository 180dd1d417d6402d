/*
 * Shows and edits which other users may see an owner's items in module 3, stored as rows of the
 * Access table. loadSharing reads the owner's Access rows, builds the parallel lists users and
 * access from the messenger's user list, and copies them into loadedAccess as a snapshot.
 * SharingModel reads and writes those lists for the table. saveSharing compares access with the
 * snapshot and stores only the users whose value changed, on a background task, so loadSharing has
 * to run before saveSharing has anything to compare.
 */
package sharing;

import com.uvc.SaveWaitObject;
import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.database.LocalDatabaseManager;
import com.uvc.gui.BackgroundTask;
import com.uvc.gui.MessageDialog;
import com.uvc.services.MessengerModuleInterface.UserInfoType;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Whom an owner shares a module's items with: a table of the other users and their access (none, read only (1),
 * full (2)), kept in the Access table under the owner's code
 */
public class GroupSharingPanel extends JPanel
{
	private static final String BUNDLE = "Resources/Note/LocaleInfo";
	/**
	 * The ModuleId used in every Access query, for both reading and writing.
	 */
	private static final int MODULE = 3;

	private final int ownerCode;
	private final AbstractApplication application;
	/**
	 * A position in this array is also the stored access type (0 none, 1 read only, 2 full):
	 * getValueAt looks names up by that number and setValueAt turns a chosen name back into it.
	 */
	private final String[] accessNames = { LocaleUtils.getString(BUNDLE, "None"),
		LocaleUtils.getString(BUNDLE, "Read_Only"), LocaleUtils.getString(BUNDLE, "Full_Access") };
	/**
	 * Row i of the table is users[i], with its current choice in access[i] and its loaded or last
	 * saved value in loadedAccess[i].
	 */
	private final ArrayList<UserInfoData> users = new ArrayList<>();
	private final ArrayList<Integer> access = new ArrayList<>();
	private final ArrayList<Integer> loadedAccess = new ArrayList<>();
	private final SharingModel model = new SharingModel();
	private final JTable table = new JTable(model);
	/**
	 * Stays false until setSharingEditable, so by default no cell can be edited.
	 */
	private boolean editable = false;

	public GroupSharingPanel(JDialog dialog, int ownerCode, GroupFolderData.RecordType recordType,
		AbstractApplication application)
	{
		this.ownerCode = ownerCode;
		this.application = application;
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
		// The access column is edited with a combo of accessNames, so setValueAt receives one of
		// those strings.
		table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox<>(accessNames)));
		// Commits a pending combo choice when focus leaves the table, so the value is not lost.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/** Loads the other users and the access the owner gave them */
	public void loadSharing(int i, int j, boolean flag, ArrayList list1, ArrayList list2, boolean flag2)
	{
		// Maps each user code to its access type, keeping only the low four bits; a stored 0x12,
		// for example, reads as 2.
		HashMap<Integer, Integer> stored = new HashMap<>();
		LocalDatabaseManager db = application.getGlobalPool().getLocalDatabaseManager();
		Connection conn = db.getPooledConnection(this, "GroupSharingPanel");
		try (PreparedStatement stmt = conn.prepareStatement(
			"SELECT UserCode, AccessType FROM Access WHERE OwnerCode = ? AND ModuleId = ?"))
		{
			stmt.setInt(1, ownerCode);
			stmt.setInt(2, MODULE);
			try (ResultSet rs = stmt.executeQuery())
			{
				while (rs.next())
					stored.put(rs.getInt(1), rs.getInt(2) & 0xF);
			}
		}
		catch (SQLException e)
		{
			// The error is only logged, so any user whose row was not read shows None.
			UVCLogger.log(e, "GroupSharingPanel.loadSharing", false);
		}
		finally
		{
			// The connection goes back to the pool whether or not the query failed.
			db.releaseConnection(conn, true);
		}
		users.clear();
		access.clear();
		for (UserInfoData user : application.getMessengerModule().getUserInfoData(UserInfoType.UVCLIST))
		{
			// The owner is left out, so the owner never gets a row of their own.
			if (user.getUserCode() == ownerCode)
				continue;
			int type = stored.getOrDefault(user.getUserCode(), 0);
			users.add(user);
			// Any stored type other than 1 or 2 shows as None, which also keeps it a valid index
			// into accessNames.
			access.add(type == 1 || type == 2 ? type : 0);
		}
		// This snapshot is what saveSharing compares against to find the rows that changed.
		loadedAccess.clear();
		loadedAccess.addAll(access);
		model.fireTableDataChanged();
	}

	public void setSharingEditable(boolean editable)
	{
		this.editable = editable;
	}

	/** Saves the changed rows in the background; the wait object is signalled when done */
	public SaveWaitObject saveSharing(RefreshScreenInterface listener)
	{
		// Stops an open edit first, so a combo choice not yet committed is counted in the
		// comparison.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		SaveWaitObject waitObject = new SaveWaitObject();
		// Holds only the rows that changed: a user loaded as 0 and now set to Full gives userCode
		// to 2.
		HashMap<Integer, Integer> changes = new HashMap<>();
		for (int i = 0; i < users.size(); i++)
			if (!access.get(i).equals(loadedAccess.get(i)))
				changes.put(users.get(i).getUserCode(), access.get(i));
		// The snapshot moves forward before the background store runs, so a second save straight
		// after finds no changes.
		loadedAccess.clear();
		loadedAccess.addAll(access);
		application.getThreadPool().invokeInBackground(new BackgroundTask()
		{
			// Starts as true, so when nothing changed nothing is stored and no error is shown.
			boolean saved = true;

			public void run()
			{
				try
				{
					if (!changes.isEmpty())
						saved = store(changes);
				}
				finally
				{
					// Signalled in finally, so a caller waiting on the object is released even if
					// store throws.
					waitObject.signal();
				}
			}

			public void runSwingUpdate()
			{
				// A failed store shows the error dialog; a successful store with changes asks the
				// listener to reload its folders; no changes does neither.
				if (!saved)
					MessageDialog.show(GroupSharingPanel.this, LocaleUtils.getString(BUNDLE, "Sharing_Not_Saved"),
						LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), JOptionPane.ERROR_MESSAGE, false);
				else if (!changes.isEmpty())
					listener.refreshScreen(RefreshType.UPDATEPREFFOLDERS, null);
			}
		});
		return waitObject;
	}

	/** Stores the changed rows; false when the database refused them */
	private boolean store(HashMap<Integer, Integer> changes)
	{
		LocalDatabaseManager db = application.getGlobalPool().getLocalDatabaseManager();
		Connection conn = db.getPooledConnection(this, "GroupSharingPanel");
		// Set only after every user has been written, so any SQLException leaves it false.
		boolean ok = false;
		try (PreparedStatement delete = conn.prepareStatement(
				"DELETE FROM Access WHERE OwnerCode = ? AND UserCode = ? AND ModuleId = ?");
			PreparedStatement insert = conn.prepareStatement(
				"INSERT INTO Access (OwnerCode, UserCode, ModuleId, AccessType) VALUES (?, ?, ?, ?)"))
		{
			// Each changed user's row is deleted and then written again; a new value of 0 only
			// deletes, so None is stored as having no row, which loadSharing reads back as 0.
			for (Integer userCode : changes.keySet())
			{
				delete.setInt(1, ownerCode);
				delete.setInt(2, userCode);
				delete.setInt(3, MODULE);
				delete.executeUpdate();
				if (changes.get(userCode) > 0)
				{
					insert.setInt(1, ownerCode);
					insert.setInt(2, userCode);
					insert.setInt(3, MODULE);
					insert.setInt(4, changes.get(userCode));
					insert.executeUpdate();
				}
			}
			ok = true;
		}
		catch (SQLException e)
		{
			UVCLogger.log(e, "GroupSharingPanel.saveSharing", false);
		}
		finally
		{
			db.releaseConnection(conn, ok);
		}
		return ok;
	}

	/**
	 * A two-column view over the shared lists: the user's text, then the name of their access.
	 */
	private class SharingModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return users.size();
		}

		public int getColumnCount()
		{
			return 2;
		}

		@Override
		public String getColumnName(int column)
		{
			return LocaleUtils.getString(BUNDLE, column == 0 ? "User" : "Access");
		}

		public Object getValueAt(int row, int column)
		{
			return column == 0 ? users.get(row).toString() : accessNames[access.get(row)];
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			// Only the access column can be edited, and only after setSharingEditable(true).
			return editable && column == 1;
		}

		@Override
		public void setValueAt(Object value, int row, int column)
		{
			// A value that matches no access name leaves the row unchanged, but the cell is still
			// repainted.
			for (int i = 0; i < accessNames.length; i++)
				if (accessNames[i].equals(value))
					access.set(row, i);
			fireTableCellUpdated(row, column);
		}
	}
}
