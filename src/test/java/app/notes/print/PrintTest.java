/*
 * Prints notes from the list and from a note window through the host's print dialog, then reads
 * the printed text back from the PostScript file that printing writes under the data folder. Each
 * test starts from a note type and two notes inserted directly into the database, refreshes the
 * module and waits for the three list rows before selecting anything. The print helper presses the
 * dialog's buttons, waits for the confirmation message, then turns the hex strings of the newest
 * print file back into text. The detail print page must also be refused until a subscription is
 * on.
 */
package app.notes.print;

import static host.TestDesktop.answer;
import static host.TestDesktop.onEdt;
import static host.TestDesktop.waitFor;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.note.NoteDetailPanel;
import app.note.NoteModulePanel;

import billing.SubscriptionService;

import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.gui.treetable.TreeTable;
import com.uvc.utils.LocaleUtils;

import host.DetailWindow;
import host.PrintDialog;
import host.TestDesktop;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrintTest
{
	/**
	 * Fixed timestamps let the list test compute the expected date text with the locale's date
	 * format.
	 */
	static final Timestamp MARCH = Timestamp.valueOf("2026-03-03 00:00:00");
	static final Timestamp APRIL = Timestamp.valueOf("2026-04-15 00:00:00");

	@TempDir
	File data;
	TestDesktop t;
	NoteModulePanel m;
	TreeTable table;

	@BeforeEach
	void start() throws Exception
	{
		t = new TestDesktop(data, false);
		m = t.desktop.module;
		t.desktop.app.update("INSERT INTO NoteTypes(UserCode, Name) VALUES (1, 'Meeting')");
		// The first note has type 1, HTML notes, two categories and both dates; the second has
		// plain text and no type or expiry date, so both kinds of note are checked in print.
		t.desktop.app.update("INSERT INTO Notes(UserCode, Description, NoteTypeCode, Notes, CategoryLinks, ContactLinks, NoteDate,"
			+ " ExpiryDate) VALUES (1, 'Quarterly review', 1, '<html><body><p>Budget for Q2</p></body></html>',"
			+ " 'Business,Follow up', 'Alice Baker', ?, ?)", MARCH, APRIL);
		t.desktop.app.update("INSERT INTO Notes(UserCode, Description, Notes, CategoryLinks, ContactLinks, NoteDate)"
			+ " VALUES (1, 'Call Bob', 'Move the delivery to May', 'Important', 'Bob Carter', ?)", APRIL);
		// UPDATEPREFFOLDERS reloads the list for user 1 from the inserted rows; two notes give
		// three rows because the top row is not a note.
		onEdt(() -> m.refreshScreen(RefreshType.UPDATEPREFFOLDERS, 1));
		table = onEdt(() -> find(t.desktop.frame, TreeTable.class));
		waitFor(() -> table.getRowCount() == 3);
	}

	@AfterEach
	void stop() throws Exception
	{
		// Turns the subscription off and closes any note window without saving before the desktop
		// closes.
		SubscriptionService.subscribeForTest(false);
		onEdt(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof DetailWindow && w.isShowing())
			.forEach(w -> ((DetailWindow)w).doClose(false)));
		t.close();
	}

	/**
	 * Depth first, returning the first match in component order, or null.
	 */
	static <T> T find(Container c, Class<T> type)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				return type.cast(child);
			T found = child instanceof Container ? find((Container)child, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	void select(int... rows) throws Exception
	{
		onEdt(() -> table.getTree().setSelectionRows(rows));
	}

	static void printAction(Object target)
	{
		// Queued because PrintAction opens the modal print dialog; the target only has to be an
		// ActionListener, so both the module and a note panel can be passed.
		SwingUtilities.invokeLater(() -> ((java.awt.event.ActionListener)target).actionPerformed(new ActionEvent(target, 0,
			"PrintAction")));
	}

	/** Presses the buttons of the print dialog that is open, confirms "Printed to" and returns the printed text */
	String print(String... buttons) throws Exception
	{
		// Each button is pressed in turn, in whichever dialog shows it at that moment, for example
		// a print choice and then Print.
		for (String b : buttons)
			answer(b);
		// a message closed just before may still be showing
		while (!answer("OK").contains("Printed to"))
			Thread.sleep(50);
		waitFor(() -> Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof PrintDialog && w.isShowing()));
		// The newest file is taken because earlier prints in the same test leave their files in
		// the folder.
		File ps = Arrays.stream(new File(data, "print").listFiles()).max(Comparator.comparing(File::lastModified)).get();
		// the JDK's PostScript shows the text as hex strings: "<48656c6c6f> width x y S"
		Matcher hex = Pattern.compile("<(\\p{XDigit}+)> \\S+ \\S+ \\S+ S\\b").matcher(Files.readString(ps.toPath(),
			StandardCharsets.ISO_8859_1));
		StringBuilder text = new StringBuilder();
		// Each pair of hex digits becomes one character, so <414243> gives ABC; the text of
		// successive show operators is joined with no separator.
		while (hex.find())
			for (int i = 0; i < hex.group(1).length(); i += 2)
				text.append((char)Integer.parseInt(hex.group(1).substring(i, i + 2), 16));
		return text.toString();
	}

	static void assertPrinted(String text, String... parts)
	{
		for (String part : parts)
			assertTrue(text.contains(part), part + " not in " + text);
	}

	@Test
	void listPrintsTheSelectedNotesOrTheCriteria() throws Exception
	{
		// nothing selected: no print pages (the host says to select a note)
		assertNull(onEdt(() -> m.getPrintingPreferencePanels()));

		select(1);
		printAction(m);
		String one = print("Print");
		// With one row selected, the print holds exactly one of the two notes; which one depends
		// on the list's sort order.
		assertNotEquals(one.contains("Quarterly review"), one.contains("Call Bob"));

		printAction(m);
		// Current selection criteria prints every listed note with its type, categories, contacts,
		// both dates and its note text, HTML bodies included as plain text.
		String all = print("Current selection criteria", "Print");
		String march = LocaleUtils.getDateFormat().format(MARCH);
		String april = LocaleUtils.getDateFormat().format(APRIL);
		assertPrinted(all, "Quarterly review", "Meeting", "Business,Follow up", "Alice Baker", march, april, "Budget for Q2",
			"Call Bob", "Important", "Bob Carter", "Move the delivery to May");

		// grouped by categories, the selected notes are printed past the group rows between them
		onEdt(() -> m.actionPerformed(new ActionEvent(m, 0, "GroupByAction3")));
		waitFor(() -> table.getRowCount() == 7);
		onEdt(() -> table.setRowSelectionInterval(2, 6));
		printAction(m);
		assertPrinted(print("Print"), "Quarterly review", "Call Bob");
	}

	@Test
	void noteWindowPrintsItsNote() throws Exception
	{
		select(1);
		onEdt(() -> m.actionPerformed(new ActionEvent(m, 0, "EditNoteAction")));
		waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof DetailWindow && w.isShowing()));
		NoteDetailPanel d = onEdt(() -> (NoteDetailPanel)Arrays.stream(Window.getWindows())
			.filter(w -> w instanceof DetailWindow && w.isShowing()).map(w -> ((DetailWindow)w).getDetailPanel()).findFirst().get());
		com.uvc.ui.RichTextPane editor = onEdt(() -> find(d, com.uvc.ui.RichTextPane.class));
		waitFor(() -> editor.getText(false).contains("Budget") || editor.getText(false).contains("delivery"));
		// Row 1 may hold either note, so the editor text shows which one was opened, and the other
		// note must not appear in the print.
		boolean review = onEdt(() -> editor.getText(false).contains("Budget"));

		printAction(d);
		String text = print("Print");
		assertPrinted(text, review ? "Quarterly review" : "Call Bob", review ? "Budget for Q2" : "Move the delivery to May");
		assertFalse(text.contains(review ? "Call Bob" : "Quarterly review"));
	}

	@Test
	void detailPrintPanelNeedsGold() throws Exception
	{
		// Two notes are selected, and the second tab of the print dialog, the detail page, is
		// chosen before Print is pressed.
		select(1, 2);
		printAction(m);
		waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof PrintDialog && w.isShowing()));
		onEdt(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof PrintDialog && w.isShowing())
			.forEach(w -> find((Container)w, JTabbedPane.class).setSelectedIndex(1)));

		answer("Print");
		// Unsubscribed, Print is refused with a message and no print folder is created.
		assertTrue(answer("OK").contains("Gold"));
		assertFalse(new File(data, "print").exists());

		// The print dialog is still open on the same tab after the refusal, so print presses Print
		// again, and both notes must now come out in full.
		SubscriptionService.subscribeForTest(true);
		assertPrinted(print("Print"), "Quarterly review", "Meeting", "Business,Follow up", "Alice Baker", "Budget for Q2",
			"Call Bob", "Important", "Bob Carter", "Move the delivery to May");
	}
}
