/*
 * Tests the note module's data layer against two GlobalPool instances built on one temporary
 * folder for user U. The online pool records the name of every server procedure it is asked for,
 * and the offline pool fails the test on any such request. Helpers build note records, run
 * NoteDataSet and NoteTypeQuery queries, turn result sets into records or sorted descriptions, and
 * count rows with plain SQL on the local database. Each test calls pools() first, usually saves
 * through one pool and then checks the result through one or both pools.
 */
package ui.notes;

import static org.junit.jupiter.api.Assertions.*;

import client.core.GlobalPool;
import com.uvc.core.*;
import com.uvc.data.CategoryData.ViewType;
import com.uvc.data.NoteTypeData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.module.AbstractDetailPanel;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.services.*;
import com.uvc.ui.util.WindowList;
import java.awt.Frame;
import java.io.File;
import java.sql.*;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import model.db.NoteTypeQuery;
import model.records.AlertRecord;
import model.records.NoteRecord;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The data layer as the module calls it, online (server stand-in) and offline (local database), on a fresh database */
class NoteDataLayerTest
{
	/**
	 * The user code that owns every note made here and is passed to every pool, query and save.
	 */
	static final int U = 42;
	/**
	 * JUnit injects a new empty directory for each test, so every test starts on a fresh database.
	 */
	@TempDir
	File dir;
	/**
	 * Set by pools(); online is closed after each test by shutdown().
	 */
	GlobalPool online, offline;
	/** The server procedures called online */
	List<String> calls = new ArrayList<>();

	/**
	 * Must run before a test touches online or offline; each call replaces both fields with new
	 * pools on the same folder.
	 */
	GlobalPool[] pools()
	{
		online = new GlobalPool(dir, U, false)
		{
			@Override
			public RemoteProcedureInterface getRemoteProcedure(String name, int paramCount, Object options)
			{
				// The name is recorded before delegating, so the first test can check which
				// procedures the online path reached.
				calls.add(name);
				return super.getRemoteProcedure(name, paramCount, options);
			}
		};
		offline = new GlobalPool(dir, U, true)
		{
			@Override
			public RemoteProcedureInterface getRemoteProcedure(String name, int paramCount, Object options)
			{
				// Any server call while offline fails the test at once.
				throw new AssertionError("offline, the server is not called");
			}
		};
		return new GlobalPool[] {online, offline};
	}

	@AfterEach
	void shutdown()
	{
		// Null when pools() was never reached in this test.
		if (online != null)
			online.close();
	}

	/**
	 * Only getGlobalPool returns something; any code path that needs another service gets null
	 * from these methods.
	 */
	static AbstractApplication app(GlobalPool pool)
	{
		return new AbstractApplication()
		{
			public UserPreferenceDataInterface getUserPreferenceData()
			{
				return null;
			}
			public GlobalPoolInterface getGlobalPool()
			{
				return pool;
			}
			public DesktopExtensions getDesktopExtensions()
			{
				return null;
			}
			public MenuBuilder getMenuBuilder()
			{
				return null;
			}
			public MessengerModuleInterface getMessengerModule()
			{
				return null;
			}
			public AddressBookInterface getAddressBookModule()
			{
				return null;
			}
			public BrowserHandler getBrowserHandler()
			{
				return null;
			}
			public void showWindowDetailPanel(Frame owner, AbstractDetailPanel panel, WindowList windows)
			{
			}
			public void showPreferenceDialog(Frame owner, PluggablePanelInterface[] panels, Object options)
			{
			}
			public void showPrintDialog(Frame owner, PluggablePanelInterface[] panels, boolean preview, Object options)
			{
			}
		};
	}

	static Date date(String s) throws Exception
	{
		// Parsed in the default time zone; a new formatter per call, as SimpleDateFormat keeps
		// state while parsing.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
	}

	/** A new note of user U as NoteModulePanel.newNote makes it */
	static NoteRecord note(String description, String text, int status, int type, Date noteDate)
	{
		// saveNote is expected to fill in id, which the tests check is nonzero and distinct
		// afterwards.
		return new NoteRecord(0, 0, U, U, description, type, text, status, null, U, 0, "", "", false, false, 0, null, null, null,
			null, 0, 0, noteDate);
	}

	static List<NoteRecord> read(GlobalPool pool, ResultSetInterface rs)
	{
		List<NoteRecord> notes = new ArrayList<>();
		// Fails the test on a null result set; the set is closed once every row has been read.
		assertNotNull(rs);
		while (rs.moveNext())
			notes.add(NoteRecord.fromResultSet(rs, U, pool));
		rs.close();
		return notes;
	}

	static List<String> search(GlobalPool pool, String pattern, int type, int status, Date from, Date to)
	{
		List<String> names = new ArrayList<>();
		// The pattern uses % wildcards, and the tests show matching ignores case: "%WORLD%" finds
		// "Hello World". With notes of status 0 and 3, status -2 returns both, -1 only the status
		// 0 note, and 3 only the other.
		for (NoteRecord n : read(pool, new NoteDataSet(0, U, type, pattern, status, -1, from, to, app(pool)).query()))
			names.add(n.description);
		// Sorted by natural order so the result can be compared to List.of regardless of the order
		// the query returns rows in.
		names.sort(null);
		return names;
	}

	static NoteRecord byCode(GlobalPool pool, int code)
	{
		// Yields the first row, or null when no note has that code.
		List<NoteRecord> notes = read(pool, new NoteDataSet(NoteDataSet.TYPE_BY_CODE, U, 0, code, app(pool)).query());
		return notes.isEmpty() ? null : notes.get(0);
	}

	static int count(GlobalPool pool, String sql) throws SQLException
	{
		// The connection is borrowed from the local pool and handed back in finally, even when the
		// query throws.
		Connection conn = pool.getLocalDatabaseManager().getPooledConnection(null, "test");
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql))
		{
			// Each query is written to return one row; with no row, getInt throws instead of
			// returning a count.
			rs.next();
			return rs.getInt(1);
		}
		finally
		{
			pool.getLocalDatabaseManager().releaseConnection(conn, true);
		}
	}

	@Test
	void savedNotesAreFoundBySearchAndCode() throws Exception
	{
		pools();
		NoteRecord hello = note("Hello World", "first body", 0, 2, date("2024-03-10 09:00:00"));
		hello.categories = "Work";
		hello.contactLinks = "Ann Smith;Bob";
		hello.contactLinkCodes = "5,6";
		// The fourth argument is true for a new note; later tests pass false when saving an
		// existing one.
		assertTrue(NoteDataSet.saveNote(online, hello, new AlertRecord(false), true, false));
		NoteRecord done = note("Done", "It's closed", 3, 0, date("2024-05-01 12:00:00"));
		done.categories = null;
		assertTrue(NoteDataSet.saveNote(online, done, new AlertRecord(false), true, false));
		assertTrue(hello.id != 0 && done.id != 0 && hello.id != done.id);
		// One active link per contact code, from table ref 2 to the new note: codes 5 and 6 give
		// 2.
		assertEquals(2, count(online, "SELECT COUNT(*) FROM Links WHERE FromTableRef = 2 AND FromTableRefCode IN (5, 6) AND ToTableRefCode = "
			+ hello.id + " AND Status = 0"));

		// The same searches run through both pools; the offline pool must find the notes saved
		// online without asking the server.
		for (GlobalPool pool : new GlobalPool[] {online, offline})
		{
			assertEquals(List.of("Hello World"), search(pool, "%WORLD%", 0, -2, null, null));
			assertEquals(List.of("Hello World"), search(pool, "%ANN SMITH%", 0, -2, null, null));
			assertEquals(List.of("Hello World"), search(pool, "%WORK%", 0, -2, null, null));
			// The apostrophe in the pattern and in the note's text must survive both query paths.
			assertEquals(List.of("Done"), search(pool, "%IT'S%", 0, -2, null, null));
			assertEquals(List.of("Done", "Hello World"), search(pool, "%", 0, -2, null, null));
			assertEquals(List.of("Hello World"), search(pool, "%", 0, -1, null, null));
			assertEquals(List.of("Done"), search(pool, "%", 0, 3, null, null));
			assertEquals(List.of("Hello World"), search(pool, "%", 2, -2, null, null));
			// Only "Done", dated 2024-05-01, lies in April to May; "Hello World", dated
			// 2024-03-10, falls before the range.
			assertEquals(List.of("Done"), search(pool, "%", 0, -2, date("2024-04-01 00:00:00"), date("2024-05-31 00:00:00")));
			NoteRecord found = byCode(pool, hello.id);
			assertEquals("first body", found.text);
			assertEquals("Ann Smith;Bob", found.getContactNames());
			assertEquals(date("2024-03-10 09:00:00"), found.noteDate);
			assertEquals(hello.id, found.remoteId);
			assertNotNull(found.createdDate);
		}
		assertTrue(calls.containsAll(List.of("GV_Notes_Trx_790", "GV_SelectUserNotes_800", "GV_SelectNotes_380")));

		// the database is kept in its folder
		online.close();
		// A new pool over the same folder still finds the notes; the null categories of "Done"
		// read back as "".
		online = new GlobalPool(dir, U, false);
		assertEquals("", byCode(online, done.id).categories);
	}

	@Test
	void everyInPlaceUpdateIsStored() throws Exception
	{
		for (GlobalPool pool : pools())
		{
			NoteRecord note = note("Old", "old body", 0, 0, null);
			assertTrue(NoteDataSet.saveNote(pool, note, new AlertRecord(false), true, false));
			// Pairs of field code and new value; the assertions below show which field each code
			// sets, for example 20 the description and 25 the color index.
			String[][] updates = {{"20", "New name"}, {"21", "4"}, {"23", "Home,Work"}, {"24", "new body"}, {"25", "5"},
				{"26", "2024-06-01 10:30:00"}, {"27", "2024-12-31 00:00:00"}};
			// The field code is the failure message, so a failing update names its field.
			for (String[] update : updates)
				assertTrue(NoteDataSet.updateNotesInPlace(pool, Integer.parseInt(update[0]), new NoteRecord[] {note},
					new String[] {update[1]}, false), update[0]);
			NoteRecord stored = byCode(pool, note.id);
			assertEquals("New name", stored.description);
			assertEquals(4, stored.status);
			assertEquals("Home,Work", stored.categories);
			assertEquals("new body", stored.text);
			assertEquals(5, stored.colorIndex);
			assertEquals(date("2024-06-01 10:30:00"), stored.noteDate);
			assertEquals(date("2024-12-31 00:00:00"), stored.expiryDate);
		}
	}

	@Test
	void statusChangeAndDeleteOnline() throws Exception
	{
		pools();
		NoteRecord note = note("Task", "", 0, 0, null);
		note.contactLinkCodes = "7";
		AlertRecord alert = new AlertRecord(false);
		alert.alertType = 2;
		assertTrue(NoteDataSet.saveNote(online, note, alert, true, false));
		assertEquals(1, count(online, "SELECT COUNT(*) FROM Alert WHERE AlertType = 2 AND RecordCode = " + note.id));
		note.description = "Task 2";
		note.contactLinkCodes = "8";
		assertTrue(NoteDataSet.saveNote(online, note, new AlertRecord(false), false, false));
		assertEquals("Task 2", byCode(online, note.id).description);
		// Returns 8 only when exactly one active link is left and it points to contact 8, so the
		// save replaced link 7 instead of adding beside it.
		assertEquals(8, count(online, "SELECT MAX(FromTableRefCode) FROM Links WHERE Status = 0 GROUP BY Status HAVING COUNT(*) = 1"));
		assertTrue(NoteDataSet.setNoteStatus(online, 2, note.id, U, false));
		assertEquals(2, byCode(online, note.id).status);
		// A user other than the note's owner cannot change its status.
		assertFalse(NoteDataSet.setNoteStatus(online, 2, note.id, 99, false));

		assertTrue(NoteDataSet.deleteNote(online, note.id, U, false));
		assertEquals(List.of(), search(online, "%", 0, -2, null, null));
		// The deleted note disappears from searches but can still be read by code, with 128 added
		// to its status: 2 + 128.
		assertEquals(2 + 128, byCode(online, note.id).status);
		assertEquals(0, count(online, "SELECT COUNT(*) FROM Links WHERE Status < 128"));
		// A second delete of the same note reports failure.
		assertFalse(NoteDataSet.deleteNote(online, note.id, U, false));
	}

	@Test
	void offlineSaveUpdateAndDelete() throws Exception
	{
		pools();
		NoteRecord note = note("Offline", "it's here", 0, 1, date("2024-01-02 03:04:05"));
		note.contactLinks = "Ann";
		note.contactLinkCodes = "5";
		// Marked dirty so the offline save writes the contact link checked below.
		note.setFieldDirty("ContactLinks", true);
		AlertRecord alert = new AlertRecord(false);
		alert.alertType = 1;
		alert.alertDate = date("2024-01-05 08:00:00");
		assertTrue(NoteDataSet.saveNote(offline, note, alert, true, false));
		// Offline, the new note gets the highest Code in the Notes table.
		assertEquals(note.id, count(offline, "SELECT MAX(Code) FROM Notes"));
		assertEquals(1, count(offline, "SELECT COUNT(*) FROM Alert WHERE AlertType = 1 AND RecordCode = " + note.id));
		assertEquals(1, count(offline, "SELECT COUNT(*) FROM Links WHERE FromTableRef = 2 AND FromTableRefCode = 5 AND ToTableRefCode = "
			+ note.id));
		NoteRecord stored = byCode(offline, note.id);
		assertEquals("it's here", stored.text);
		assertEquals(1, stored.typeCode);
		assertEquals(date("2024-01-02 03:04:05"), stored.noteDate);

		stored.description = "Changed";
		stored.text = "unsaved";
		stored.setFieldDirty("Description", true);
		// Only Description is dirty, and the assertion below expects the text to stay "it's here",
		// so an offline save of an existing note writes only dirty fields.
		assertTrue(NoteDataSet.saveNote(offline, stored, new AlertRecord(false), false, false));
		// Read through the online pool, which sees what the offline pool wrote to the shared
		// folder.
		NoteRecord changed = byCode(online, note.id);
		assertEquals("Changed|it's here", changed.description + "|" + changed.text);
		changed.setAllFieldsDirty(true); // every column; ContactLinkCodes is not one
		assertTrue(NoteDataSet.saveNote(offline, changed, new AlertRecord(false), false, false));

		// offline, a status is stored; status 10 deletes the note and its links (NoteDataSet's offline branch)
		assertTrue(NoteDataSet.setNoteStatus(offline, 2, note.id, U, false));
		assertEquals(2, byCode(offline, note.id).status);
		assertTrue(NoteDataSet.setNoteStatus(offline, 10, note.id, U, false));
		assertEquals(List.of(), search(offline, "%", 0, -2, null, null));
		assertEquals(0, count(offline, "SELECT COUNT(*) FROM Links WHERE Status < 128"));
	}

	@Test
	void noteTypesAreAddedRenamedAndDeleted()
	{
		pools();
		NoteTypeData call = new NoteTypeData(0, "Call", 0, ViewType.ALL);
		NoteTypeData meeting = new NoteTypeData(0, "Meeting", 1, ViewType.NOTE);
		assertTrue(NoteTypeQuery.saveNoteType(online, call, U, true, false));
		assertTrue(NoteTypeQuery.saveNoteType(online, meeting, U, true, false));
		assertTrue(call.code != 0 && meeting.code != call.code);
		call.name = "Phone call";
		assertTrue(NoteTypeQuery.saveNoteType(online, call, U, false, false));
		for (GlobalPool pool : new GlobalPool[] {online, offline})
			assertEquals(List.of(call.code + " Phone call 0", meeting.code + " Meeting 3"), types(pool));
		assertTrue(NoteTypeQuery.deleteNoteType(online, call, U, false));
		assertEquals(List.of(meeting.code + " Meeting 3"), types(offline));
		// Deleting as user 2 instead of U is refused.
		assertFalse(NoteTypeQuery.deleteNoteType(online, meeting, 2, false));
	}

	static List<String> types(GlobalPool pool)
	{
		List<String> types = new ArrayList<>();
		// Column 0 is read as the code, column 1 as the name and column 2 as a number.
		ResultSetInterface rs = new NoteTypeQuery(2, 1, U, app(pool)).executeQuery();
		while (rs.moveNext())
			types.add(rs.getLong(0) + " " + rs.getStringNoNull(1) + " " + rs.getLong(2));
		rs.close();
		return types;
	}
}
