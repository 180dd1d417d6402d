/*
 * Tests the note list end to end on a TestDesktop built over a temporary data folder, going
 * through NoteModulePanel. start waits until the status label reports a record count. The helpers
 * read the tree table's rows, add notes through the quick note row, and select notes and fire
 * action commands on the event thread. restart closes the desktop and starts a new one over the
 * same folder, so any check made after it reads what was stored. When an action blocks on a
 * dialog, the test runs it on its own thread and presses the button with answer.
 */
package app.note;

import static host.TestDesktop.answer;
import static host.TestDesktop.onEdt;
import static host.TestDesktop.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.uvc.services.MessengerModuleInterface.MessageFlags;
import com.uvc.services.MessengerModuleInterface.MessageStatus;

import billing.SubscriptionService;
import host.TestDesktop;
import model.records.NoteRecord;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of the list window, through NoteModulePanel as the desktop starts it */
class ListWindowTest
{
	/**
	 * A new folder for each test; it holds what the desktop stores, including the outbox and
	 * export files read below.
	 */
	@TempDir
	File data;

	private TestDesktop t;
	private NoteModulePanel m;

	/**
	 * Every test step runs after this wait, so the list has finished its first load.
	 */
	private void start(boolean offline) throws Exception
	{
		t = new TestDesktop(data, offline);
		m = t.desktop.module;
		waitFor(() -> status().endsWith("Record(s) found"));
	}

	/**
	 * A restart always comes back online, even after an offline start.
	 */
	private void restart() throws Exception
	{
		t.close();
		start(false);
	}

	/** The rows below the quick note row: notes by description, groups as [name] */
	private List<String> rows()
	{
		List<String> rows = new ArrayList<>();
		// Starts at row 1 to skip the quick note row; group nodes show as their text in brackets.
		for (int r = 1; r < m.noteTable.getRowCount(); r++)
		{
			Object node = m.noteTable.getTree().getPathForRow(r).getLastPathComponent();
			rows.add(node instanceof NoteNode ? ((NoteNode)node).note.description : "[" + node + "]");
		}
		return rows;
	}

	/**
	 * Searches depth first and checks each component before its children, so the first match in
	 * tree order wins.
	 */
	private static <T> T find(Container c, Class<T> type, Predicate<T> test)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			T found = child instanceof Container ? find((Container)child, type, test) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Gives "" while no matching label exists, so waitFor can poll before the label is shown.
	 */
	private String status()
	{
		JLabel label = find(m, JLabel.class, l -> l.getText() != null && l.getText().contains("Record(s)"));
		return label == null ? "" : label.getText();
	}

	private void add(String description) throws Exception
	{
		// Typing into the node that findNoteNode returns for a null note (the quick note row)
		// stores a new note.
		int count = onEdt(() -> m.noteTreeModel.getNoteCount());
		onEdt(() -> m.noteTreeModel.setValueAt(description, m.noteTreeModel.findNoteNode(null, m.noteTreeModel.getRootNode()), 0));
		//the count is taken while the list loads; the new quick-note row comes when it is shown
		waitFor(() -> m.noteTreeModel.getNoteCount() == count + 1 && m.noteTreeModel.findNoteNode(null, m.noteTreeModel.getRootNode()) != null);
	}

	/** Selects the listed note (on the event thread) */
	private NoteRecord select(String description)
	{
		// Returns null when the note is not listed, which the waitFor calls below rely on as "not
		// yet".
		for (int r = 0; r < m.noteTable.getRowCount(); r++)
		{
			TreePath path = m.noteTable.getTree().getPathForRow(r);
			if (path.getLastPathComponent() instanceof NoteNode && description.equals(((NoteNode)path.getLastPathComponent()).note.description))
			{
				m.noteTable.getTree().setSelectionPath(path);
				return ((NoteNode)path.getLastPathComponent()).note;
			}
		}
		return null;
	}

	private void action(String command) throws Exception
	{
		// Goes through actionPerformed with a command string, as a menu item or toolbar button
		// would.
		onEdt(() -> m.actionPerformed(new ActionEvent(m, 0, command)));
	}

	private void update(String description, String value, int column) throws Exception
	{
		// The column number picks the field to set: here 21 carries the status and 26 a date-time.
		onEdt(() -> m.updateNoteField(new NoteRecord[] {select(description)}, value, column));
	}

	@Test
	void quickNotesAreListedEditedAndKeptAfterRestart() throws Exception
	{
		start(false);
		assertEquals("0 Record(s) found", status());
		add("Call the supplier");
		add("Plan the offsite");
		// An empty text on the quick note row adds nothing, so the count stays at two.
		onEdt(() -> m.noteTreeModel.setValueAt("", m.noteTreeModel.findNoteNode(null, m.noteTreeModel.getRootNode()), 0));
		waitFor(() -> status().equals("2 Record(s) found"));

		// "1" in column 21 becomes status 1, which is checked again after the restart.
		update("Call the supplier", "1", 21);
		onEdt(() -> select("Call the supplier"));
		// The number at the end of the command is the colour index it applies.
		action("NoteColorAction3");
		waitFor(() -> select("Call the supplier").colorIndex == 3);
		onEdt(() -> m.applyCategories(new NoteRecord[] {m.getSelectedNote()}, "Business", true));
		waitFor(() -> "Business".equals(select("Call the supplier").categories));
		onEdt(() -> m.saveNoteBody("Ask about the invoice"));
		waitFor(() -> select("Call the supplier").text.contains("Ask about the invoice"));

		// From here on the values come from storage, not from the records in memory.
		restart();
		NoteRecord stored = onEdt(() -> select("Call the supplier"));
		assertEquals(1, stored.status);
		assertEquals(3, stored.colorIndex);
		assertEquals("Business", stored.categories);
		assertTrue(stored.text.contains("Ask about the invoice"));
		// false removes the category, which leaves the text empty.
		onEdt(() -> m.applyCategories(new NoteRecord[] {stored}, "Business", false));
		waitFor(() -> "".equals(select("Call the supplier").categories));

		//forward via e-mail: the mail stand-in gets the title and the plain text
		onEdt(() -> select("Call the supplier"));
		// The forward writes a file into the outbox folder, and the test reads the first one.
		action("ForwardAction");
		String mail = Files.readString(new File(data, "outbox").listFiles()[0].toPath());
		assertTrue(mail.contains("Subject: UVC Note: Call the supplier") && mail.contains("Ask about the invoice"));

		//export to Excel
		File xls = new File(data, "notes.xls");
		// The export writes to the file named by this property, which is cleared straight away so
		// later steps do not pick it up.
		System.setProperty("uvc.exportFile", xls.getPath());
		action("ExportToExcelAction");
		System.clearProperty("uvc.exportFile");
		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls)))
		{
			// The test expects "Plan the offsite" in the first cell of the sheet's third row.
			assertEquals("Plan the offsite", book.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
		}

		//delete, after the confirmation
		onEdt(() -> select("Plan the offsite"));
		// Runs on its own thread because the confirmation dialog blocks until answer presses Yes.
		new Thread(() -> m.actionPerformed(new ActionEvent(m, 0, "DeleteNoteAction"))).start();
		answer("Yes");
		waitFor(() -> rows().equals(List.of("Call the supplier")));
		// The note leaves the list, but its row stays in Notes with bDeleted reading 128.
		assertEquals("128", t.desktop.app.query("SELECT bDeleted FROM Notes WHERE Description = 'Plan the offsite'").get(0)[0]);
		t.close();
	}

	@Test
	void filtersSearchAndGroupingAreAppliedAndRemembered() throws Exception
	{
		start(false);
		add("Renew the domain");
		add("Call the supplier");
		// Status 4 hides the note from the default view, leaving only the other note listed.
		update("Renew the domain", "4", 21);
		waitFor(() -> rows().equals(List.of("Call the supplier")));

		//View: All (entry 0) shows the deferred note too
		onEdt(() -> find(t.desktop.frame, JComboBox.class, c -> "ViewTypeAction".equals(c.getActionCommand())).setSelectedIndex(0));
		waitFor(() -> rows().size() == 2);

		//Note Type filter
		t.desktop.app.update("INSERT INTO NoteTypes(UserCode, Name, ViewType, IndexOffset) VALUES (1, 'Work', 0, 0)");
		t.desktop.app.update("UPDATE Notes SET NoteTypeCode = (SELECT MAX(Code) FROM NoteTypes) WHERE Description = 'Renew the domain'");
		onEdt(() -> m.refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS, null));
		waitFor(() -> m.folderCombo.getItemCount() == 2);
		onEdt(() -> m.folderCombo.setSelectedIndex(1));
		waitFor(() -> rows().equals(List.of("Renew the domain")));
		onEdt(() -> m.folderCombo.setSelectedIndex(0));

		//quick search, case-insensitive
		onEdt(() -> find(m.quickSearchBox, JTextField.class, x -> true).setText("DOMAIN"));
		action("QuickFindAction");
		waitFor(() -> rows().equals(List.of("Renew the domain")));
		onEdt(() -> m.quickSearchBox.clear());
		waitFor(() -> rows().size() == 2);

		//group by status, descending; remembered after a restart
		action("GroupByAction5");
		action("GroupBySortDescendingAction");
		// Descending order puts the Open group before the Deferred one.
		waitFor(() -> rows().equals(List.of("[Open]", "Call the supplier", "[Deferred]", "Renew the domain")));
		//a category from the toolbar on a selection that also holds a group row
		onEdt(() -> m.noteTable.setRowSelectionInterval(2, 3));
		action("CategoryTypeActionBusiness");
		waitFor(() -> "Business".equals(select("Call the supplier").categories));
		restart();
		// After the restart the test expects group mode 4 and sort mode 1.
		assertEquals(4, m.getGroupMode());
		assertEquals(1, m.getSortMode());
		t.close();
	}

	@Test
	void findSearchesTheNoteDateRangeAndRefusesABadDate() throws Exception
	{
		start(false);
		add("Call the supplier");
		add("Plan the offsite");
		update("Call the supplier", "2026-03-10 10:00:00", 26);
		// Opens the Find view and ticks the first check box in the panel, then types into the
		// first date field's text box.
		onEdt(() -> find(t.desktop.frame, javax.swing.JToggleButton.class, b -> "Find".equals(b.getText())).doClick());
		onEdt(() -> find(m, javax.swing.JCheckBox.class, b -> true).doClick());
		JTextField from = onEdt(() -> find(find(m, com.uvc.ui.DateField.class, d -> true), JTextField.class, x -> true));
		onEdt(() -> from.setText("Smarch 45"));
		// Runs on its own thread because the error dialog blocks; answer gives back the dialog's
		// text.
		new Thread(() -> m.actionPerformed(new ActionEvent(m, 0, "FindAction"))).start();
		assertTrue(answer("OK").contains("invalid date"));
		onEdt(() -> from.setText("3/1/26"));
		action("FindAction");
		// With a readable from date, only the note whose column 26 date was set is listed.
		waitFor(() -> rows().equals(List.of("Call the supplier")));
		t.close();
	}

	@Test
	void offlineNotesAreStoredLocallyAndAnIncomingRefreshReloadsTheList() throws Exception
	{
		start(true);
		add("Offline note");
		update("Offline note", "2", 21);
		waitFor(() -> select("Offline note").status == 2);
		// Offline, the status is written to the local Notes row.
		assertEquals("2", t.desktop.app.query("SELECT Status FROM Notes").get(0)[0]);

		//another client stored a note and the realtime server tells this one
		t.desktop.app.update("INSERT INTO Notes(UserCode, TableRefCode, Description) VALUES (1, 1, 'From another client')");
		// The inserted row shows up only after this realtime server message reaches the messenger
		// module and the list reloads.
		t.desktop.app.getMessengerModule().sendMessageCmd(309370, 150, MessageFlags.REALTIMESERVER, MessageStatus.DEFAULT, "", "V2\r9\r0\r1\r", null, 0, true);
		waitFor(() -> rows().contains("From another client"));
		t.close();
	}

	/** The headers of the custom field columns (model index 8 and up) */
	private List<Object> customColumns()
	{
		List<Object> headers = new ArrayList<>();
		for (TableColumn column : java.util.Collections.list(m.noteTable.getColumnModel().getColumns()))
			if (column.getModelIndex() >= m.noteTreeModel.columns.length)
				headers.add(column.getHeaderValue());
		return headers;
	}

	@Test
	void customFieldColumnsShowTheNoteWindowsValuesOnlyWithGold() throws Exception
	{
		start(false);
		// Stored before the restart, so the new desktop reads the templates when it starts.
		t.desktop.settings.setModuleCustomFieldsTemplates(3, new String[] {"Budget", "Region"});
		restart();
		// Without the subscription, no custom field columns are added.
		assertEquals(List.of(), onEdt(() -> customColumns()));
		t.close();
		// Reset in finally, so the tests that follow run without the subscription.
		SubscriptionService.subscribeForTest(true);
		try
		{
			start(false);
			waitFor(() -> customColumns().equals(List.of("Budget", "Region")));
			// Calling it again removes the earlier custom columns before adding new ones, so the
			// headers are not repeated.
			onEdt(() -> m.setCurrentUser(m.getCurrentUser()));
			assertEquals(List.of("Budget", "Region"), onEdt(() -> customColumns()));

			onEdt(() -> m.actionPerformed(new ActionEvent(m, 0, "NewAction")));
			waitFor(() -> !m.getOpenWindows().getWindows().isEmpty());
			NoteDetailPanel d = onEdt(() -> (NoteDetailPanel)m.getOpenWindows().getWindows().get(0).getDetailPanel());
			waitFor(() -> find(d, JLabel.class, l -> "Region:".equals(l.getText())) != null);
			onEdt(() -> {
				// Field 20 is the description that select finds; Budget and Region are filled
				// through the text fields their labels point to.
				d.setFieldValue(20, "Quarterly review");
				((JTextField)find(d, JLabel.class, l -> "Budget:".equals(l.getText())).getLabelFor()).setText("5000");
				((JTextField)find(d, JLabel.class, l -> "Region:".equals(l.getText())).getLabelFor()).setText("North");
				d.saveAndClose(1);
			});
			waitFor(() -> select("Quarterly review") != null);
			int row = onEdt(() -> m.noteTable.getSelectedRow());
			// getColumnIndex finds each column by its header value, since these columns are given
			// no identifier.
			assertEquals("5000", onEdt(() -> m.noteTable.getValueAt(row, m.noteTable.getColumnModel().getColumnIndex("Budget")).toString()));
			assertEquals("North", onEdt(() -> m.noteTable.getValueAt(row, m.noteTable.getColumnModel().getColumnIndex("Region")).toString()));
			t.close();
		}
		finally
		{
			SubscriptionService.subscribeForTest(false);
		}
	}

	@Test
	void readOnlyRules() throws Exception
	{
		start(false);
		// 1 is taken to be the signed-in user here, and 99 some other user.
		NoteRecord mine = m.newNote(1);
		NoteRecord foreign = m.newNote(99);
		assertFalse(m.isNoteReadOnly(mine));
		assertTrue(m.isNoteReadOnly(foreign));
		mine.status = 3;
		t.desktop.settings.allowSharedEdit = true;
		// Status 3 makes even the user's own note read only, although allowSharedEdit is on.
		assertTrue(m.isNoteReadOnly(mine));
		t.close();
	}
}
