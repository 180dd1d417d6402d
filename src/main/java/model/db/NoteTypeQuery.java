package model.db;

import com.uvc.core.AbstractApplication;
import com.uvc.data.CategoryData;
import com.uvc.data.NoteTypeData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.UVCLogger;

import data.base.AbstractDataSet;

import java.sql.PreparedStatement;

/** A user's note types: rows of Code, Name, ViewType in the user's order; saving and deleting one */
public class NoteTypeQuery extends AbstractDataSet
{
	/**
	 * bDeleted < 128 leaves out deleted rows. Code breaks ties in IndexOffset so the order is
	 * stable.
	 */
	private static final String SELECT = "SELECT Code, Name, ViewType FROM NoteTypes WHERE UserCode = ? AND bDeleted < 128 ORDER BY IndexOffset, Code";

	/** kind and mode are the framework's query options; the stand-in has one note type query */
	public NoteTypeQuery(int kind, int mode, int userCode, AbstractApplication application)
	{
		super(userCode, application, true, new String[] {"NoteTypes"}, new String[] {"GV_SelectNoteTypes"});
	}

	/** The rows, or null on error */
	public ResultSetInterface executeQuery()
	{
		return query();
	}

	@Override
	public ResultSetInterface queryLocal()
	{
		try
		{
			PreparedStatement stmt = prepareStatement(SELECT);
			stmt.setInt(1, userCode);
			openResultSet(stmt);
			// Once the result set is open, this data set is itself the result.
			return this;
		}
		catch (Throwable t)
		{
			// Any failure sets the error flag and closes the data set.
			UVCLogger.log(t, null, true);
			hasError = true;
			close();
		}
		return null;
	}

	@Override
	public ResultSetInterface queryRemote()
	{
		RemoteProcedureInterface rp = remoteDb.getRemoteProcedure("GV_SelectNoteTypes", 1, null);
		rp.setParamValue(0, userCode);
		// A return of 0 means the procedure ran; otherwise it is closed and null is returned.
		if (rp.executeQuery(false) == 0)
			return rp;
		rp.close();
		return null;
	}

	/** Stores a new (its code is then set) or changed note type of the user userCode */
	public static boolean saveNoteType(GlobalPoolInterface pool, NoteTypeData type, int userCode, boolean isNew, boolean showWarning)
	{
		RemoteProcedureInterface rp = pool.getRemoteProcedure("GV_NoteTypes_Trx", 6, null);
		rp.setShowWarningMessage(showWarning);
		// The first parameter is 0 to insert and 1 to update.
		rp.setParamValue(0, (short)(isNew ? 0 : 1));
		rp.setParamValue(1, type.code);
		rp.setParamValue(2, userCode);
		rp.setParamValue(3, type.name);
		// The NOTE view type is stored as 3, every other view type as 0.
		rp.setParamValue(4, type.viewType == CategoryData.ViewType.NOTE ? 3 : 0);
		rp.setParamValue(5, type.index);
		boolean success;
		if (isNew)
		{
			// The new code comes from the procedure's primary key. 0 means the insert failed, and
			// the type then keeps code 0.
			type.code = rp.executeSqlWithPKey();
			success = type.code != 0;
		}
		else
			success = rp.executeSql(2) == 0;
		rp.close();
		// bModified is cleared only on success, so a failed save stays marked as modified.
		if (success)
			type.bModified = false;
		return success;
	}

	public static boolean deleteNoteType(GlobalPoolInterface pool, NoteTypeData type, int userCode, boolean showWarning)
	{
		RemoteProcedureInterface rp = pool.getRemoteProcedure("GV_DeleteNoteType", 2, null);
		rp.setShowWarningMessage(showWarning);
		rp.setParamValue(0, type.code);
		rp.setParamValue(1, userCode);
		// Success is a result of 0.
		boolean success = rp.executeSql(2) == 0;
		rp.close();
		return success;
	}
}
