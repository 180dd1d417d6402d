/*
 * Drives the notes module of a desktop started on a temporary data folder through its note
 * windows, working from the test thread. It checks both the widgets and the rows the module writes
 * to the database. Each test gets a fresh desktop in start, and stop closes every window the
 * module still has open, without saving, before closing the desktop. The helpers hand work to the
 * event thread with onEdt, poll with waitFor until loading or saving has finished, and answer
 * modal dialogs with answer. So a call that opens a modal dialog is queued with invokeLater rather
 * than run through onEdt, which would block until the dialog closed.
 */
package app.note;

import static host.TestDesktop.answer;
import static host.TestDesktop.onEdt;
import static host.TestDesktop.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.ContactInfoData;
import com.uvc.data.ModuleItemData;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.module.SaveRunnable;
import com.uvc.ui.DateField;

import host.TestDesktop;
import model.records.NoteRecord;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NoteWindowTest
{
	/**
	 * JUnit creates this folder for each test and removes it afterwards; it holds everything the
	 * desktop writes, including the outbox folder read by forwardWritesAMail and the image
	 * attached in attachmentIsStoredAndShownInThePreview.
	 */
	@TempDir
	File data;
	TestDesktop t;
	/**
	 * The notes module of the desktop, taken once in start; the helpers read open windows, the
	 * selected note and the tree model through it.
	 */
	NoteModulePanel m;

	@BeforeEach
	void start() throws Exception
	{
		// false is passed as the offline flag.
		t = new TestDesktop(data, false);
		m = t.desktop.module;
	}

	@AfterEach
	void stop() throws Exception
	{
		// The window list is copied before iterating so that closing windows cannot disturb
		// iteration over the module's own list; doClose(false) closes without the save prompt that
		// doClose(true) shows in editedNoteAsksToSaveOnClose.
		onEdt(() -> new ArrayList<>(m.getOpenWindows().getWindows()).forEach(w -> w.doClose(false)));
		t.close();
	}

	/**
	 * Each row comes back as an array of column strings, so numeric results such as a BITAND are
	 * compared as text like "4096".
	 */
	List<String[]> rows(String sql)
	{
		return t.desktop.app.query(sql);
	}

	/** The window the module opened last, once loaded */
	NoteDetailPanel window() throws Exception
	{
		// The tests close each note window before opening the next, so index 0 is the window just
		// opened.
		waitFor(() -> !m.getOpenWindows().getWindows().isEmpty());
		NoteDetailPanel d = onEdt(() -> (NoteDetailPanel)m.getOpenWindows().getWindows().get(0).getDetailPanel());
		// owners stays null until the window has finished loading; fields, the owner combo and the
		// buttons are read only after that.
		waitFor(() -> d.owners != null);
		return d;
	}

	NoteDetailPanel newNote(String description) throws Exception
	{
		// NewAction opens an empty note window that has no stored row behind it yet.
		onEdt(() -> m.actionPerformed(new ActionEvent(m, 0, "NewAction")));
		NoteDetailPanel d = window();
		// Field 20 receives the given text, which the tests later read back from the Description
		// column.
		onEdt(() -> d.setFieldValue(20, description));
		return d;
	}

	/** Opens the listed note the way Open does */
	NoteDetailPanel open() throws Exception
	{
		// Selection is retried inside the poll because the tree may not show the note yet, and
		// selectedNote has id 0 until a stored note is selected; EditNoteAction is sent only on
		// the attempt that finds one, so only one window opens.
		waitFor(() -> {
			m.noteTable.getTree().setSelectionRow(1);
			if (m.selectedNote == null || m.selectedNote.id == 0)
				return false;
			m.actionPerformed(new ActionEvent(m, 0, "EditNoteAction"));
			return true;
		});
		return window();
	}

	/**
	 * Queued with invokeLater rather than onEdt because the command may open a modal dialog, which
	 * would block invokeAndWait until answer pressed one of its buttons.
	 */
	static void act(NoteDetailPanel d, String command)
	{
		SwingUtilities.invokeLater(() -> d.actionPerformed(new ActionEvent(d, 0, command)));
	}

	/**
	 * saveAndClose(1) is the call the tests use to close a window; newNoteIsSavedAndListed first
	 * calls it with 0 and then keeps using the window. The poll covers a save that finishes after
	 * the call returns.
	 */
	static void saveAndClose(NoteDetailPanel d) throws Exception
	{
		onEdt(() -> d.saveAndClose(1));
		waitFor(() -> !d.isShowing());
	}

	/**
	 * Collects every descendant of the type depth first, including matches nested inside other
	 * matches; the list is also returned, so a caller can pass a fresh list and index the result
	 * directly.
	 */
	static <T> List<T> find(Container c, Class<T> type, List<T> found)
	{
		for (java.awt.Component child : c.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				find((Container)child, type, found);
		}
		return found;
	}

	/**
	 * Searches the whole window holding the panel, because the toolbar and menu buttons lie
	 * outside the panel itself. The first button carrying the command decides the result, and a
	 * missing command fails the test instead of counting as disabled.
	 */
	static boolean enabled(NoteDetailPanel d, String command)
	{
		for (AbstractButton b : find(SwingUtilities.getWindowAncestor(d), AbstractButton.class, new ArrayList<>()))
			if (command.equals(b.getActionCommand()))
				return b.isEnabled();
		throw new AssertionError(command);
	}

	/**
	 * Polls up to 400 times at 50 ms intervals, about 20 seconds, for any showing JDialog; unlike
	 * answer, it needs no button text and presses nothing.
	 */
	static JDialog dialog() throws Exception
	{
		for (int i = 0; i < 400; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					return (JDialog)w;
		throw new AssertionError("no dialog");
	}

	@Test
	void newNoteIsSavedAndListed() throws Exception
	{
		// The note is first saved without closing, so the stored state and the change flag can be
		// checked on the live window, and only then closed and read back.
		NoteDetailPanel d = newNote("Call Bob");
		// the attachment area takes its default height (80) below the text
		JSplitPane split = find(d, JSplitPane.class, new ArrayList<>()).get(0);
		// The height check waits for the final layout; only after it does the gap below the
		// divider equal the attachment area's height.
		waitFor(() -> split.getHeight() > 200 && split.getHeight() - split.getDividerLocation() == 80);
		onEdt(() -> {
			// replaceSelection inserts at the caret the way typing would; the first DateField is
			// the one whose date later shows up as ExpiryDate.
			d.notesEditor.replaceSelection("Ask about the order");
			find(d, DateField.class, new ArrayList<>()).get(0).setDate(new java.util.Date());
		});
		onEdt(() -> d.saveAndClose(0));
		// newNote turns false once the first save has stored the note, so isModified is read only
		// after that save has completed.
		waitFor(() -> !d.newNote);
		assertFalse(onEdt(() -> d.isModified(0)));
		saveAndClose(d);
		String[] r = rows("SELECT Description, Notes, ExpiryDate FROM Notes").get(0);
		assertEquals("Call Bob", r[0]);
		assertTrue(r[1].contains("Ask about the order") && r[2] != null);
		// The list is reloaded only after the save, so the test waits for the count to reach one.
		waitFor(() -> m.noteTreeModel.getNoteCount() == 1);
	}

	@Test
	void editedNoteAsksToSaveOnClose() throws Exception
	{
		NoteDetailPanel n = newNote("Call Bob");
		onEdt(() -> n.notesEditor.replaceSelection("Ask about the order"));
		saveAndClose(n);
		// access bits other than private are no change
		t.desktop.app.update("UPDATE Notes SET AccessType = 4");
		// refreshScreen reloads the list from the database, and the wait makes sure the record the
		// window opens already carries accessType 4 before the window checks for changes.
		onEdt(() -> m.refreshScreen(RefreshType.NORMAL, null));
		waitFor(() -> m.noteTreeModel.getVisibleNotes().size() == 1 && ((NoteRecord)m.noteTreeModel.getVisibleNotes().get(0)).accessType == 4);
		NoteDetailPanel d = open();
		assertFalse(onEdt(() -> d.isModified(0)));
		onEdt(() -> d.setFieldValue(20, "Call Bob today"));
		// Queued so that answer can press Save in the modal prompt; the texts it returns must
		// contain the question before the edited description is expected in the table.
		SwingUtilities.invokeLater(() -> d.parentInterface.doClose(true));
		assertTrue(answer("Save").contains("Do you want to save"));
		waitFor(() -> !d.isShowing());
		assertEquals("Call Bob today", rows("SELECT Description FROM Notes").get(0)[0]);
	}

	@Test
	void badExpiryDateIsRefused() throws Exception
	{
		NoteDetailPanel d = newNote("Call Bob");
		// The text goes into the text field inside the DateField, because setDate could not take a
		// month of 13; the save must be refused with a message naming the field, with the window
		// still open and no row written.
		onEdt(() -> find(find(d, DateField.class, new ArrayList<>()).get(0), JTextField.class, new ArrayList<>()).get(0)
			.setText("31/13/2027"));
		SwingUtilities.invokeLater(() -> d.saveAndClose(1));
		assertTrue(answer("OK").contains("Expiry Date: invalid date"));
		assertTrue(onEdt(() -> d.isShowing()));
		assertTrue(rows("SELECT Code FROM Notes").isEmpty());
	}

	@Test
	void deleteInTheWindow() throws Exception
	{
		saveAndClose(newNote("Call Bob"));
		NoteDetailPanel d = open();
		// DeleteAction asks for confirmation, answered Yes; the query accepts a row kept with
		// bDeleted set and only requires that no undeleted row remains.
		act(d, "DeleteAction");
		answer("Yes");
		waitFor(() -> !d.isShowing() && m.noteTreeModel.getNoteCount() == 0);
		assertTrue(rows("SELECT Code FROM Notes WHERE bDeleted = 0").isEmpty());
	}

	@Test
	void categoriesAreStored() throws Exception
	{
		NoteDetailPanel d = newNote("Call Bob");
		// The first category is set directly by its command and the second through the category
		// dialog; CategoryLinks keeps them in the order chosen, joined by a comma.
		onEdt(() -> d.actionPerformed(new ActionEvent(d, 0, "CategoryTypeActionIdeas")));
		act(d, "CategoryAction");
		answer("Business");
		answer("OK");
		saveAndClose(d);
		assertEquals("Ideas,Business", rows("SELECT CategoryLinks FROM Notes").get(0)[0]);
	}

	@Test
	void contactsAreLinked() throws Exception
	{
		// Two contacts are added for user 1; the note starts from the contact module's link with
		// the first contact, and the second is added in the note window.
		t.desktop.app.getAddressBookModule().addContact(1, "Ann Lee", "ann@example.com");
		t.desktop.app.getAddressBookModule().addContact(1, "Bob Ray", "bob@example.com");
		ContactInfoData ann = t.desktop.app.getAddressBookModule().getContacts(1)[0];
		// New Note for Contact, as the Contacts module's menu calls it
		onEdt(() -> t.desktop.app.getModuleUILinks(ModuleType.CONTACT)[0].moduleUILinkActionPerformed(
			new ActionEvent(this, 0, "NewContactLinkNoteAction"), 1, new ContactInfoData[] {ann}, null));
		NoteDetailPanel d = window();
		onEdt(() -> d.setFieldValue(20, "Meet Ann"));
		act(d, "ContactAction");
		answer("Bob Ray");
		answer("OK");
		saveAndClose(d);
		assertEquals("Ann Lee;Bob Ray", rows("SELECT ContactLinks FROM Notes").get(0)[0]);
		// Both names are joined with a semicolon in ContactLinks, and each contact also gets its
		// own row in Links.
		assertEquals(2, rows("SELECT Code FROM Links WHERE FromTableRef = 2 AND Status < 128").size());
	}

	@Test
	void attachmentIsStoredAndShownInThePreview() throws Exception
	{
		File image = new File(data, "plan.png");
		// An 8 by 8 image gives the file chooser a real PNG file to attach.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
		NoteDetailPanel d = newNote("Floor plan");
		// AttachAction opens a modal file chooser, so it is queued; dialog then returns the
		// showing dialog, in which the chooser is found and its file approved on the event thread.
		SwingUtilities.invokeLater(() -> d.attachmentPanel.actionPerformed(new ActionEvent(d, 0, "AttachAction")));
		JFileChooser chooser = find(dialog(), JFileChooser.class, new ArrayList<>()).get(0);
		onEdt(() -> {
			chooser.setSelectedFiles(new File[] {image});
			chooser.approveSelection();
		});
		waitFor(() -> d.attachmentPanel.getAttachmentCount() == 1);
		saveAndClose(d);
		assertEquals("plan.png", rows("SELECT FileName FROM Attachments").get(0)[0]);
		// BITAND keeps only the 4096 bit of BitFlags; the text equals "4096" when the save has set
		// that bit for the attached file.
		assertEquals("4096", rows("SELECT BITAND(BitFlags, 4096) FROM Notes").get(0)[0]);
		waitFor(() -> m.noteTreeModel.getNoteCount() == 1);
		onEdt(() -> m.noteTable.getTree().setSelectionRow(1));
		// The preview fills in after the row is selected, so the poll walks the preview's HTML
		// elements until an IMG tag appears, and then also requires the preview's attachment panel
		// to list the one file.
		waitFor(() -> {
			ElementIterator it = new ElementIterator(m.previewPanel.noteText.getDocument());
			for (javax.swing.text.Element e = it.first(); e != null; e = it.next())
				if (e.getAttributes().getAttribute(javax.swing.text.StyleConstants.NameAttribute) == HTML.Tag.IMG)
					return m.previewPanel.attachmentPanel.getAttachmentCount() == 1;
			return false;
		});
	}

	@Test
	void forwardWritesAMail() throws Exception
	{
		NoteDetailPanel d = newNote("Call Bob");
		onEdt(() -> d.notesEditor.replaceSelection("About the order"));
		saveAndClose(d);
		NoteDetailPanel o = open();
		// ForwardAction runs through onEdt and opens no dialog here; the mail it writes is the
		// first file in the outbox folder of the data folder.
		onEdt(() -> o.actionPerformed(new ActionEvent(o, 0, "ForwardAction")));
		String mail = Files.readString(new File(data, "outbox").listFiles()[0].toPath());
		assertTrue(mail.contains("Subject: UVC Note: Call Bob") && mail.contains("About the order"));
	}

	@Test
	void otherModulesOpenAndCreateNotes() throws Exception
	{
		// Open Linked Message in a note made from another user's item hands that owner to the item's module
		List<ModuleItemData> opened = new ArrayList<>();
		// The handler registered under 101 records every item it is asked to open; it returns the
		// result of add, which is true, to report that the item was opened.
		t.desktop.app.addModuleItemHandler(new ModuleItemHandlerInterface()
		{
			public boolean openItem(ModuleItemData item, boolean readOnly, SaveRunnable onTableCommit)
			{
				return opened.add(item);
			}
			public boolean updateInPlaceItem(ModuleItemData item, String summary, int userCode)
			{
				return false;
			}
		}, 101);
		// The first constructor value is the owner later read back through getOwnerUserCode;
		// extraParam carries the text the note starts from.
		ModuleItemData task = new ModuleItemData(2, 2, 101, 55, 0);
		task.extraParam = new String[] {"Task 55", ""};
		onEdt(() -> t.desktop.app.getModuleUILinks(ModuleType.INBOX)[0].moduleUILinkActionPerformed(
			new ActionEvent(this, 0, "NewMessageLinkNoteAction"), 1, new Object[] {task}, null));
		NoteDetailPanel fromTask = window();
		// LinksAction hands the item the note was made from to the handler registered under 101,
		// and the owner it carries must still be user 2.
		act(fromTask, "LinksAction");
		waitFor(() -> !opened.isEmpty());
		assertEquals(2, opened.get(0).getOwnerUserCode());
		onEdt(() -> fromTask.parentInterface.doClose(false));

		// A real message row is inserted so that the note links to an existing message code.
		t.desktop.app.update("INSERT INTO Messages(UserCode, Subject, Body) VALUES (1, 'Order 17', 'Please call')");
		ModuleItemData message = new ModuleItemData(1, 1, 100, Integer.parseInt(rows("SELECT Code FROM Messages").get(0)[0]), 0);
		message.extraParam = new String[] {"Order 17", "Please call"};
		onEdt(() -> t.desktop.app.getModuleUILinks(ModuleType.INBOX)[0].moduleUILinkActionPerformed(
			new ActionEvent(this, 0, "NewMessageLinkNoteAction"), 1, new Object[] {message}, null));
		saveAndClose(window());
		String[] note = rows("SELECT Code, Description, BITAND(BitFlags, 256) FROM Notes").get(0);
		assertEquals("Order 17", note[1]);
		// A note made from a message has the 256 bit of BitFlags set.
		assertEquals("256", note[2]);
		// Open Note by Code, then Open Linked Message through the Inbox's item handler
		assertTrue(onEdt(() -> t.desktop.app.getModuleItemHandlers(3)[0].openItem(
			new ModuleItemData(1, 1, 3, Integer.parseInt(note[0]), 0), false, null)));
		// LinksAction shows the linked message as a modal dialog titled with its subject, so it is
		// queued by act and the title is read before OK closes the dialog.
		act(window(), "LinksAction");
		assertEquals("Order 17", dialog().getTitle());
		answer("OK");
		ContactInfoData ann = new ContactInfoData(7, "Ann Lee", "");
		ModuleItemData contact = new ModuleItemData(1, 7, 0, 0, 0);
		contact.extraParam = ann;
		// updateInPlaceItem with a contact item returns true and stores a note whose description
		// is the given summary, without a note window; the row appears later, hence the wait.
		assertTrue(onEdt(() -> m.updateInPlaceItem(contact, "Ann called", 1)));
		waitFor(() -> rows("SELECT ContactLinks FROM Notes WHERE Description = 'Ann called'").size() == 1);
	}

	@Test
	void ownersButtonsAndChangesFollowTheNote() throws Exception
	{
		// An empty description leaves the new window unchanged.
		NoteDetailPanel d = newNote("");
		// A new note: only owners I may write for, no Delete, untouched fields are no change
		assertTrue(d.owners.length == 1 && d.ownerCombo.isEnabled() && enabled(d, "SaveAction"));
		assertFalse(enabled(d, "DeleteAction"));
		// Setting the second DateField does not count as a change, while setting field 21 does;
		// isModified(0) is read after each step.
		onEdt(() -> find(d, DateField.class, new ArrayList<>()).get(1).setDate(new java.util.Date()));
		assertFalse(onEdt(() -> d.isModified(0)));
		onEdt(() -> d.setFieldValue(21, "1"));
		assertTrue(onEdt(() -> d.isModified(0)));
		onEdt(() -> d.parentInterface.doClose(false));
		// A note of another user I have no access to: its owner is added, nothing may be changed
		t.desktop.app.update("INSERT INTO Notes(UserCode, Description) VALUES (2, 'Not mine')");
		int code = Integer.parseInt(rows("SELECT Code FROM Notes").get(0)[0]);
		// The note is opened by its code, with owner 2, through the module's own openItem.
		assertTrue(onEdt(() -> m.openItem(new ModuleItemData(2, 2, 3, code, 0), false, null)));
		NoteDetailPanel o = window();
		// The foreign owner is added after the current user's entry, so owners grows from one to
		// two and the owner combo is locked.
		assertTrue(o.owners.length == 2 && o.owners[1].getUserCode() == 2 && !o.ownerCombo.isEnabled());
		assertFalse(enabled(o, "SaveAction") || enabled(o, "DeleteAction"));
	}
}
