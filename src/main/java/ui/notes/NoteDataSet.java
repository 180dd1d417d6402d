/*
 * Reads a user's notes either with SQL against a local cache or through remote procedures, picked
 * by the inherited data set machinery calling queryLocal or queryRemote, with queryType indexing
 * both the SQL and the procedure names. Static helpers save, delete, change status and edit notes
 * in place. Each write uses a remote procedure while online and marks the local cache tables dirty
 * on success. Offline, writes go straight to the local database only when local caching is
 * enabled, stamping localLastModifiedDate on the changed rows and tables.
 */
package ui.notes;

import data.base.AbstractDataSet;
import model.records.AlertRecord;
import model.records.NoteRecord;
import model.db.NoteLinkUpdater;
import model.db.SqlStatements;

import com.uvc.core.AbstractApplication;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.StringUtils;
import com.uvc.utils.UVCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;

public class NoteDataSet extends AbstractDataSet
{
	/**
	 * Holds TYPE_SEARCH (0) or TYPE_BY_CODE (1) and indexes remoteProcedureNames, sqlQueries and
	 * toString, so the arrays must stay in that order.
	 */
	private int queryType=0;
	private static final String[] remoteProcedureNames={"GV_SelectUserNotes_800", "GV_SelectNotes_380"};
	private static final String[] noteTables={"Notes"};
	/**
	 * Used by setTablesDirty when a note's ContactLinks changed, so the links table is marked
	 * along with Notes.
	 */
	private static final String[] noteAndLinkTables={"Notes", "ContactLinks"};
	private int code, status, noteTypeCode, tableRef, recordCode;
	private Date fromDate, toDate;
	private String searchText;
	/**
	 * In the search query the words ending in Param are replaced textually with integers in
	 * queryLocal. Rules: tableRef -1 matches any table, noteTypeCode 0 any type, status -2 any
	 * status, status -1 Status up to 2, otherwise an exact match. Rows with bDeleted of 128 or
	 * more are excluded.
	 */
	private static final String[] sqlQueries={
		"SELECT Code, TableRef, TableRefCode, Description, NoteTypeCode, Notes, Status, ExpiryDate, AccessType, CategoryLinks, ContactLinks, AudioAttached, SketchpadAttached, NoteColor, CustomFieldValues, CreatedDate, LastModifiedDate, BitFlags, IndexOffset, NoteDate "+
		"FROM Notes WHERE (tableRefParam = -1 OR TableRef = tableRefParam) AND (statusParam = -2 OR (statusParam = -1 AND Status <= 2) OR Status = statusParam) "+
		"AND (? IS NULL OR NoteDate Between ? AND ?) AND UserCode = userCodeParam AND (noteTypeCodeParam = 0 OR NoteTypeCode = noteTypeCodeParam) "+
		"AND (CAST(Description AS VARCHAR_IGNORECASE) LIKE ? OR CAST(Notes AS VARCHAR_IGNORECASE) LIKE ? OR CAST(ContactLinks AS VARCHAR_IGNORECASE) LIKE ? OR CAST(CategoryLinks AS VARCHAR_IGNORECASE) LIKE ?) "+
		"AND Notes.bDeleted < 128",
		"SELECT Code,TableRef, TableRefCode, Description, NoteTypeCode, Notes, Status, ExpiryDate, AccessType, CategoryLinks, ContactLinks, AudioAttached, SketchpadAttached, NoteColor, CustomFieldValues, CreatedDate, LastModifiedDate, BitFlags, IndexOffset, NoteDate FROM Notes WHERE Code = ? AND UserCode = ?"
		};
	public final static int TYPE_SEARCH=0;
	public final static int TYPE_BY_CODE=1;
	
	/**
	 * Used for TYPE_BY_CODE: code and the inherited userCode select one note.
	 */
	public NoteDataSet(int type, int userCode, int recordCode, int code, AbstractApplication parent)
	{
		super(userCode, parent, true, noteTables, remoteProcedureNames);
		queryType=type;
		this.recordCode=recordCode;
		this.code=code;
	}
	
	/**
	 * Used for TYPE_SEARCH with the filter values described on the search query.
	 */
	public NoteDataSet(int type, int userCode, int noteTypeCode, String searchText, int status, int tableRef, Date fromDate, Date toDate, AbstractApplication parent)
	{
		super(userCode, parent, true, noteTables, remoteProcedureNames);
		this.queryType=type;
		this.noteTypeCode=noteTypeCode;
		this.searchText=searchText;
		this.status=status;
		this.tableRef=tableRef;
		this.fromDate=fromDate;
		this.toDate=toDate;
	}
	
	/**
	 * Does nothing unless local caching is enabled.
	 */
	public static void setTablesDirty(GlobalPoolInterface remoteDb, int userCode, boolean setLinks)
	{
		if(!remoteDb.isLocalCachingEnabled())
			return;
		remoteDb.getLocalDatabaseManager().getTableManager().setTablesDirty(userCode, 
				setLinks?noteAndLinkTables:noteTables);
	}
	
	/**
	 * Returns this data set with an open result set, or null after logging, setting hasError and
	 * closing when anything throws.
	 */
	public ResultSetInterface queryLocal()
	{
		PreparedStatement stmt=null;
		try
		{
			if(queryType==TYPE_SEARCH)
			{
				// Example: tableRef -1 and status -1 give "(-1 = -1 OR TableRef = -1) AND (-1 = -2
				// OR (-1 = -1 AND Status <= 2) ...", so every table ref and statuses up to 2
				// match.
				stmt=prepareStatement(StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(sqlQueries[queryType], "tableRefParam", Integer.toString(tableRef)), "statusParam", Integer.toString(status)), "noteTypeCodeParam", Integer.toString(noteTypeCode)), "userCodeParam", Integer.toString(userCode)));
				// Uppercased to match the VARCHAR_IGNORECASE casts. No wildcards are added here,
				// so LIKE uses the text as given. A null searchText throws and makes this method
				// return null.
				searchText=searchText.toUpperCase();
				int param=1;
				// The first three markers are "? IS NULL" and the two ends of "Between ? AND ?",
				// so fromDate is bound twice, then toDate.
				setTimestamp(stmt, param++, fromDate, false);
				setTimestamp(stmt, param++, fromDate, false);
				setTimestamp(stmt, param++, toDate, false);
				stmt.setString(param++, searchText);
				stmt.setString(param++, searchText);
				stmt.setString(param++, searchText);
				stmt.setString(param++, searchText);
			}
			else if(queryType==TYPE_BY_CODE)
			{
				stmt=prepareStatement(sqlQueries[queryType]);
				stmt.setInt(1, code);
				stmt.setInt(2, userCode);
			}
			openResultSet(stmt);
			return this;
		}
		catch(Throwable t)
		{
			UVCLogger.log(t, null, true);
			hasError=true;
			close();
		}
		return null;
	}
	
	/**
	 * Returns the remote procedure itself as the result set. Search passes eight parameters,
	 * lookup by code three; slot 0 is a short 0 in both. Only the by-code lookup passes codeSort
	 * as true.
	 */
	public ResultSetInterface queryRemote()
	{
		RemoteProcedureInterface rp=null;
		boolean codeSort=false;
		if(queryType==TYPE_SEARCH)
		{
			rp=remoteDb.getRemoteProcedure(remoteProcedureNames[queryType], 8, null);
			rp.setParamValue(0, (short)0L);
			rp.setParamValue(1, userCode);
			rp.setParamValue(2, (short)tableRef);
			rp.setParamValue(3, noteTypeCode);
			rp.setParamValue(4, searchText);
			rp.setParamValue(5, (short)status);
			rp.setParamValue(6, fromDate, false);
			rp.setParamValue(7, toDate, false);
		}
		else if(queryType==TYPE_BY_CODE)
		{
			codeSort=true;
			rp=remoteDb.getRemoteProcedure(remoteProcedureNames[queryType], 3, null);
			rp.setParamValue(0, (short)0L);
			rp.setParamValue(1, code);
			rp.setParamValue(2, userCode);
		}
		// Reached when queryType is neither constant.
		if(rp==null)
			return null;

		// A nonzero result means failure: it is logged, the procedure closed and null returned.
		if(rp.executeQuery(codeSort)!=0)
		{
			UVCLogger.log(null, "getRemoteResultSet failed for: "+rp.toString(), false);
			rp.close();
			return null;
		}
		return rp;
	}
	
	/**
	 * Returns true only if the note was stored. Online, one transaction procedure takes slot 0 (0
	 * for new, 1 for update), the note fields from slot 1 and the alert fields after them. Offline
	 * without local caching nothing is written and false is returned.
	 */
	public static boolean saveNote(GlobalPoolInterface remoteDb, NoteRecord note, AlertRecord alert, boolean isNew, boolean showWarning)
	{
		boolean success=false;
		// Read before the save so later steps know whether contact links changed.
		boolean relatedChange=note.isFieldDirty("ContactLinks");
		
		if(!remoteDb.isWorkingOffline())
		{
			RemoteProcedureInterface rp=remoteDb.getRemoteProcedure("GV_Notes_Trx_790", 1+note.getNumFields()+alert.getNumFields(), null);				
			if(!showWarning)
				rp.setShowWarningMessage(false);

			if(isNew)
				rp.setParamValue(0, (short)0);
			else
				rp.setParamValue(0, (short)1);

			note.setParamValues(rp, 1);
			alert.setParamValues(rp, 1+note.getNumFields());
			
			if(isNew)
			{
				// The generated key becomes the note id, and 0 means the insert failed.
				note.id=rp.executeSqlWithPKey();
				success=(note.id!=0);
			}
			else
			{
				success=(rp.executeSql(2)==0);
			}
			rp.close();
			// The links table is marked dirty only when ContactLinks changed.
			if(success)
				setTablesDirty(remoteDb, note.ownerCode, relatedChange);
		}
		else
		{
			if(remoteDb.isLocalCachingEnabled())
			{
				boolean errorLevel=false;
				Connection conn=remoteDb.getLocalDatabaseManager().getPooledConnection(null, "NoteDb.addUpdateNote");
				try
				{
					try(Statement stmt=conn.createStatement())
					{
						if(isNew)
						{
							// Marking every field dirty makes buildAddQuery write all columns
							// except ContactLinkCodes.
							note.setAllFieldsDirty(true);
							note.setFieldDirty("ContactLinkCodes", false);
							//add note
							note.id=remoteDb.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("Notes");
							if(note.id!=0)
								stmt.executeUpdate(note.buildAddQuery("Notes"));
							success=(note.id!=0);
						}
						else
						{
							// An empty query means no dirty fields, which still counts as success.
							String query=note.buildUpdateQuery("Notes", 0, "localLastModifiedDate = CURRENT_TIMESTAMP", null);
							if(query.length()>0)
								stmt.executeUpdate(query);
							success=true;
						}
						if(success)
						{
							remoteDb.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Notes", Calendar.getInstance().getTime());
							if(relatedChange)
								NoteLinkUpdater.updateLinks(remoteDb, 3, note.id, note.tableRefCode, 0, 0, note.contactLinks, note.contactLinkCodes);
							// A new alert is added only if it has no id yet and a nonzero
							// alertType. It is tied to the note by recordCode and tableRef 1. An
							// existing alert is updated only when it has dirty fields.
							if(alert.id==0&&alert.alertType!=0)
							{
								alert.tableRef=1;
								alert.recordCode=note.id;//set to code of note
								alert.tableRefCode=note.tableRefCode;
								alert.setAllFieldsDirty(true);
								alert.id=remoteDb.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("Alert");
								if(alert.id!=0)
								{
									stmt.executeUpdate(alert.buildAddQuery("Alert"));
									remoteDb.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Alert", Calendar.getInstance().getTime());
								}
							}
							else if(alert.id!=0)
							{
								String query=alert.buildUpdateQuery("Alert", 0, null, null);
								if(query.length()>0)
								{
									stmt.executeUpdate(query);
									remoteDb.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Alert", Calendar.getInstance().getTime());
								}
							}
						}
					}
				}
				catch(Throwable t)
				{
					// Any exception logs, clears success and sets errorLevel, so releaseConnection
					// is passed false.
					UVCLogger.log(t, null, true);
					errorLevel=true;
					success=false;
				}
				if(conn!=null)
					remoteDb.getLocalDatabaseManager().releaseConnection(conn, !errorLevel);
			}
		}
		return success;
	}
	
	/**
	 * Always goes through the remote procedure, with status 10 in slot 0, the same call
	 * setNoteStatus makes online for status 10.
	 */
	public static boolean deleteNote(GlobalPoolInterface remoteDb, int noteCode, int userCode, boolean showWarning)
	{
		boolean success=false;
		RemoteProcedureInterface rp=remoteDb.getRemoteProcedure("GV_DeleteUndeleteNote_740", 3, null);				
		if(!showWarning)
			rp.setShowWarningMessage(false);
		rp.setParamValue(0, (short)10);
		rp.setParamValue(1, noteCode);
		rp.setParamValue(2, userCode);
		if(rp.executeSql(2)==0)
			success=true;
		rp.close();

		if(success)
			setTablesDirty(remoteDb, userCode, false);
		return success;
	}

	/**
	 * Online, the status goes to the same procedure deleteNote uses. Offline with caching, the
	 * rows are updated locally. Otherwise false is returned.
	 */
	public static boolean setNoteStatus(GlobalPoolInterface remoteDb, int status, int noteCode, int userCode, boolean showWarning)
	{
		boolean success=false;
		if(!remoteDb.isWorkingOffline())
		{
			RemoteProcedureInterface rp=remoteDb.getRemoteProcedure("GV_DeleteUndeleteNote_740", 3, null);
			if(!showWarning)
				rp.setShowWarningMessage(false);
			rp.setParamValue(0, (short)status);
			rp.setParamValue(1, noteCode);
			rp.setParamValue(2, userCode);
			if(rp.executeSql(2)==0)
				success=true;
			rp.close();
			if(success)
				setTablesDirty(remoteDb, userCode, false);
		}
		else
		{
			if(remoteDb.isLocalCachingEnabled())
			{
				boolean errorLevel=false;
				Connection localConn=remoteDb.getLocalDatabaseManager().getPooledConnection(null, "NoteDb.deleteNote");
				try
				{
					try(Statement stmt=localConn.createStatement())
					{
						//this will use localconn; only a delete (10) removes the links
						if(status==10)
						{
							try
							{
								stmt.executeUpdate("UPDATE Links SET localLastModifiedDate = CURRENT_TIMESTAMP, Status = 128 WHERE ToTableRef = 3 AND ToTableRefCode = "+noteCode+" AND Status < 128 ");
								remoteDb.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Links", Calendar.getInstance().getTime());
							}
							catch(Throwable t)
							{
								UVCLogger.log(t, null, true);
								errorLevel=true;
							}
						}
						//this will use localconn
						if(status==10)
							stmt.executeUpdate("UPDATE Notes SET Status = Status+128, bDeleted = 128, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = "+noteCode+" AND UserCode = "+userCode+" AND bDeleted < 128");
						else
							stmt.executeUpdate("UPDATE Notes SET Status = "+status+", localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = "+noteCode+" AND UserCode = "+userCode+" AND bDeleted < 128");
						remoteDb.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Notes", Calendar.getInstance().getTime());
						success=!errorLevel;
					}
				}
				catch(Throwable t)
				{
					UVCLogger.log(t, null, true);
					errorLevel=true;
				}
				if(localConn!=null)
					remoteDb.getLocalDatabaseManager().releaseConnection(localConn, !errorLevel);
			}
		}
		return success;
	}
	
	/**
	 * values runs parallel to notes, and entries with a null value or a note id of 0 are skipped.
	 * Column 24 uses the note procedure, any other column the name procedure. Returns true if at
	 * least one note was updated, and stamps modifiedDate on each updated note.
	 */
	public static boolean updateNotesInPlace(GlobalPoolInterface remoteDb, int column, NoteRecord[] notes, String[] values, boolean showWarning)
	{
		boolean success=false;//return true if one update succeeded
		if(!remoteDb.isWorkingOffline())
		{
			RemoteProcedureInterface rp=null;
			if(column==24)
				rp=remoteDb.getRemoteProcedure("GV_UpdateInPlaceNote_380", 5, null);
			else
				rp=remoteDb.getRemoteProcedure("GV_UpdateInPlaceName_550", 5, null);
			
			if(!showWarning)
				rp.setShowWarningMessage(false);
			for(int i=0; i<notes.length; i++)
			{
				if(values[i]==null||notes[i].id==0)
					continue;
				rp.setParamValue(0, (short)column);
				rp.setParamValue(1, notes[i].id);
				rp.setParamValue(2, values[i]);
				rp.setParamValue(3, notes[i].tableRefCode);//contact code
				rp.setParamValue(4, 0);
				if(rp.executeSql(2)==0)
				{
					notes[i].modifiedDate=Calendar.getInstance().getTime();
					success=true;
				}
			}
			rp.close();
			// Tables are marked dirty for the owner of the first note only.
			if(success&&notes[0]!=null)
				setTablesDirty(remoteDb, notes[0].ownerCode, false);
		}
		else
		{
			if(remoteDb.isLocalCachingEnabled())
			{
				boolean errorLevel=false;
				Connection localConn=remoteDb.getLocalDatabaseManager().getPooledConnection(null, "NoteDb.updateInPlace");
				try
				{
					// Columns from 20 up are shifted down by 20, so column 24 reads index 4 of
					// SqlStatements.updateInPlaceQueries. A null entry there means nothing is
					// updated and false is returned.
					if(column>=20)
						column-=20;
					String sql=SqlStatements.updateInPlaceQueries[column];
					if(sql!=null)
					{
						try(PreparedStatement stmt=localConn.prepareStatement(sql))
						{
							for(int i=0; i<notes.length; i++)
							{
								if(values[i]==null||notes[i].id==0)
									continue;
								stmt.setString(1, values[i]);
								stmt.setInt(2, notes[i].id);
								stmt.setInt(3, notes[i].tableRefCode);//contact code
								stmt.executeUpdate();
								notes[i].modifiedDate=Calendar.getInstance().getTime();
								success=true;
							}
						}
						remoteDb.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Notes", Calendar.getInstance().getTime());
					}
				}
				catch(Throwable t)
				{
					UVCLogger.log(t, null, true);
					errorLevel=true;
					success=false;
				}
				if(localConn!=null)
					remoteDb.getLocalDatabaseManager().releaseConnection(localConn, !errorLevel);
			}
		}
		return success;
	}

	/**
	 * Names the remote procedure for the query type, such as GV_SelectNotes_380 for TYPE_BY_CODE.
	 */
	@Override
	public String toString()
	{
		return remoteProcedureNames[queryType];
	}
	
}
