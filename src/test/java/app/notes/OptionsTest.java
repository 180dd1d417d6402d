/*
 * Checks the note option pages: note types, list appearance, defaults, custom fields and sharing
 * must be saved to settings, applied to the main window, and still in force after the desktop is
 * restarted on the same data folder. Each test builds its own desktops, and the
 * subscription-dependent test starts one per subscription state. The helpers search components by
 * type or exact button text across the showing windows and poll for results, because dialogs and
 * tables fill in after the click that opens them.
 */
package app.notes;

import static host.TestDesktop.answer;
import static host.TestDesktop.onEdt;
import static host.TestDesktop.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import billing.SubscriptionService;
import client.widgets.BackgroundScrollPane;
import com.uvc.data.CategoryData;
import com.uvc.data.UserInfoData;
import com.uvc.gui.treetable.TreeTable;
import com.uvc.ui.color.ColorButton;
import host.DetailWindow;
import host.TestDesktop;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import settings.NoteAdvancedPanel;

class OptionsTest
{
	/**
	 * Every desktop in a test uses this same folder, so a restarted desktop reads what the
	 * previous one stored.
	 */
	@TempDir
	File data;

	@AfterEach
	void unsubscribe()
	{
		// Resets the test subscription that goldPartsAreRefusedUnlessSubscribed switches on, so
		// later tests start unsubscribed.
		SubscriptionService.subscribeForTest(false);
	}

	@Test
	void noteTypesAndSettingsAreSavedAppliedAndKept() throws Exception
	{
		TestDesktop t = new TestDesktop(data, false);
		NoteOptionsPanel p = options(t, NoteOptionsPanel.class);
		// Row -1 leaves the selection alone before New Note Type is clicked; three types are added
		// so that the third can be deleted.
		for (String name : new String[] {"Meeting", "Call", "Temp"})
			editType(p, "New Note Type", -1, name);
		editType(p, "Rename", 1, "Phone call");
		// With row 2 deleted, the combos are set by their order in the trailing comment, leaving
		// index 3 untouched. Font size index 2 later shows as a 14-point font, grid style 3 as
		// both grid lines, colour index 1 as NoteColor 1, and status index 1 as In Progress.
		onEdt(() -> {
			p.noteTypeTable.setRowSelectionInterval(2, 2);
			button(p, "Delete").doClick();
			List<JComboBox> c = all(p, JComboBox.class);	// font size, grid style, colour, owner, status
			c.get(0).setSelectedIndex(2);
			c.get(1).setSelectedIndex(3);
			c.get(2).setSelectedIndex(1);
			c.get(4).setSelectedIndex(1);
			all(p, ColorButton.class).get(0).setColorValue(0xFF0000);
			all(p, ColorButton.class).get(1).setColorValue(0xCCFFCC);
		});
		// OK closes the options dialog and stores the settings; the page must be gone before the
		// applied values are checked.
		answer("OK");
		waitFor(() -> !p.isShowing());
		assertApplied(t);
		// Only the two remaining types are kept, with the rename applied and in the order they
		// were added.
		assertEquals("[Meeting, Phone call]", Arrays.toString(t.desktop.settings.getNoteTypeData(CategoryData.ViewType.ALL, 1)));

		// the quick-note row and a new note window take the default colour and status
		TreeTable list = all(t.desktop.frame, TreeTable.class).get(0);
		// Typing into row 0 of the list creates a quick note, which must take the default colour
		// index chosen above, stored as 1.
		onEdt(() -> list.setValueAt("Quick", 0, 0));
		waitFor(() -> !t.desktop.app.query("SELECT NoteColor FROM Notes WHERE Description = 'Quick'").isEmpty());
		assertEquals("1", t.desktop.app.query("SELECT NoteColor FROM Notes WHERE Description = 'Quick'").get(0)[0]);
		DetailWindow w = newNote(t);
		assertTrue(all(w, JComboBox.class).stream().anyMatch(c -> "In Progress".equals(String.valueOf(c.getSelectedItem()))));
		onEdt(() -> w.doClose(false));
		// The first desktop is closed so the next one, on the same folder, sees only what was
		// stored.
		t.close();

		TestDesktop restarted = new TestDesktop(data, false);
		assertEquals(2, restarted.desktop.settings.fontSizeIndex);
		assertEquals(1, restarted.desktop.settings.defaultStatusIndex);
		assertApplied(restarted);

		// the loaded types keep their order: moving one is stored
		NoteOptionsPanel again = options(restarted, NoteOptionsPanel.class);
		// Swapping rows in the table model stands in for moving a type, and the reversed order
		// must reach the settings after OK.
		onEdt(() -> again.tableModel.swapRows(0, 1));
		answer("OK");
		waitFor(() -> Arrays.toString(restarted.desktop.settings.getNoteTypeData(CategoryData.ViewType.ALL, 1)).equals("[Phone call, Meeting]"));
		restarted.close();
	}

	@Test
	void goldPartsAreRefusedUnlessSubscribed() throws Exception
	{
		// The first desktop stores a second user, an Access row from that user to user 1 for
		// module 3, and one custom field template, then closes; both loop passes start from this
		// stored state.
		TestDesktop first = new TestDesktop(data, false);
		first.desktop.app.update("INSERT INTO Users(Code, UserName, FirstName, LastName) VALUES (2, 'ann', 'Ann', 'Lee')");
		first.desktop.app.update("INSERT INTO Access(OwnerCode, UserCode, ModuleId, AccessType) VALUES (2, 1, 3, 2)");
		first.desktop.settings.setModuleCustomFieldsTemplates(3, new String[] {"Budget"});
		first.close();
		// Each pass expects the subscription-only parts to appear exactly when gold is true.
		for (boolean gold : new boolean[] {false, true})
		{
			SubscriptionService.subscribeForTest(gold);
			TestDesktop t = new TestDesktop(data, false);
			// other users' notes in the user combo; custom fields in the note window
			waitFor(() -> all(t.desktop.frame, JComboBox.class).stream()
				.anyMatch(c -> c.getItemCount() == (gold ? 2 : 1) && "My Notes".equals(c.getItemAt(0).toString())));
			DetailWindow w = newNote(t);
			assertEquals(gold, all(w, JLabel.class).stream().anyMatch(l -> "Budget:".equals(l.getText())));
			onEdt(() -> w.doClose(false));

			// the option pages: the owner combo offers Ann only with Gold
			NoteOptionsPanel p = options(t, NoteOptionsPanel.class);
			Window dialog = SwingUtilities.getWindowAncestor(p);
			// Subscribed, the sharing page and the advanced page must both be in the options
			// dialog; unsubscribed, at least one of them must be missing.
			assertEquals(gold, !all(dialog, NoteSharingPanel.class).isEmpty() && !all(dialog, NoteAdvancedPanel.class).isEmpty());
			assertEquals(gold ? 2 : 1, all(p, JComboBox.class).get(3).getItemCount());
			if (gold)
			{
				// New Field opens a modal input pane, so its click is queued from inside onEdt,
				// and the pane's OK is queued the same way so that the event-thread call can
				// return.
				onEdt(() -> SwingUtilities.invokeLater(button(dialog, "New Field")::doClick));
				waitFor(() -> find(JOptionPane.class) != null);
				JOptionPane input = find(JOptionPane.class);
				onEdt(() -> {
					all(input, JTextField.class).get(0).setText("Phone");
					SwingUtilities.invokeLater(button(input, "OK")::doClick);
				});
				waitFor(() -> !input.isShowing());
				// Index 1 of the owner combo is the other user, offered only when subscribed;
				// choosing it sets the default owner that is checked below.
				onEdt(() -> all(p, JComboBox.class).get(3).setSelectedIndex(1));
			}
			answer("OK");
			waitFor(() -> !p.isShowing());
			assertEquals(gold ? "[Budget, Phone]" : "[Budget]", Arrays.toString(t.desktop.settings.getModuleCustomFieldsTemplates(3, 1)));

			// a new note for a contact goes to the default owner Ann only with Gold
			onEdt(() -> t.desktop.module.moduleUILinkActionPerformed(new ActionEvent(t, 0, "NewContactLinkNoteAction"), 1, null, null));
			DetailWindow n = window();
			assertEquals(gold ? 2 : 1, ((UserInfoData)all(n, JComboBox.class).stream()
				.filter(c -> c.getSelectedItem() instanceof UserInfoData).findFirst().get().getSelectedItem()).getUserCode());
			onEdt(() -> n.doClose(false));

			// Share
			onEdt(() -> SwingUtilities.invokeLater(button(t.desktop.frame, "Share")::doClick));
			if (gold)
			{
				waitFor(() -> find(NoteSharingPanel.class) != null);
				JTable sharing = all(find(NoteSharingPanel.class), JTable.class).get(0);
				// Choosing Full access for the first row and confirming must store an Access row
				// from owner 1 to user 2 with AccessType 2.
				onEdt(() -> sharing.setValueAt("Full access", 0, 1));
				answer("OK");
				waitFor(() -> !t.desktop.app.query("SELECT * FROM Access WHERE OwnerCode = 1 AND UserCode = 2 AND AccessType = 2").isEmpty());
			}
			else
				assertTrue(answer("OK").contains("only available in the UVC Gold Edition"));
			t.close();
		}
	}

	private static void assertApplied(TestDesktop t) throws Exception
	{
		// These are the values chosen in noteTypesAndSettingsAreSavedAppliedAndKept: both grid
		// lines, the grid colour 0xFF0000 (Color.red), a 14-point font, the 0xCCFFCC viewport
		// background, and a combo holding the two types after its first entry.
		TreeTable list = all(t.desktop.frame, TreeTable.class).get(0);
		assertTrue(list.getShowHorizontalLines() && list.getShowVerticalLines());
		assertEquals(Color.red, list.getGridColor());
		assertEquals(14, list.getFont().getSize());
		assertEquals(new Color(0xCCFFCC), all(t.desktop.frame, BackgroundScrollPane.class).get(0).getViewport().getBackground());
		waitFor(() -> all(t.desktop.frame, JComboBox.class).stream().anyMatch(c -> c.getItemCount() == 3
			&& "Meeting".equals(c.getItemAt(1).toString()) && "Phone call".equals(c.getItemAt(2).toString())));
	}

	/** Clicks the button (New Note Type or Rename of row) and types text into the note type cell */
	private static void editType(NoteOptionsPanel p, String button, int row, String text) throws Exception
	{
		onEdt(() -> {
			if (row >= 0)
				p.noteTypeTable.setRowSelectionInterval(row, row);
			button(p, button).doClick();
		});
		// The cell editor opens after the button's handler runs, so typing waits until the table
		// is editing; stopCellEditing commits the text as the type's name.
		waitFor(() -> p.noteTypeTable.isEditing());
		onEdt(() -> {
			((JTextField)p.noteTypeTable.getEditorComponent()).setText(text);
			p.noteTypeTable.getCellEditor().stopCellEditing();
		});
	}

	/** Tools > Options; the page of the given type once its note types are loaded */
	private static <T extends Component> T options(TestDesktop t, Class<T> page) throws Exception
	{
		// Searches every top-level menu for the item by its exact text, returning null when none
		// is found.
		JMenuItem item = onEdt(() -> {
			for (int i = 0; i < t.desktop.frame.getJMenuBar().getMenuCount(); i++)
				for (Component c : t.desktop.frame.getJMenuBar().getMenu(i).getMenuComponents())
					if (c instanceof JMenuItem && "Options...".equals(((JMenuItem)c).getText()))
						return (JMenuItem)c;
			return null;
		});
		onEdt(() -> SwingUtilities.invokeLater(item::doClick));
		// Cursor type 0 is Cursor.DEFAULT_CURSOR, so any other cursor on the page, such as a wait
		// cursor, keeps the test waiting.
		waitFor(() -> find(page) != null && find(page).isShowing() && find(page).getCursor().getType() == 0);
		return onEdt(() -> find(page));
	}

	private static DetailWindow newNote(TestDesktop t) throws Exception
	{
		// Clicked directly within onEdt, because the note window it opens does not block the event
		// thread.
		onEdt(() -> button(t.desktop.frame, "New Note...").doClick());
		return window();
	}

	private static DetailWindow window() throws Exception
	{
		// Returns the first showing DetailWindow in Window.getWindows order, so callers close each
		// window before opening another.
		waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof DetailWindow && w.isShowing()));
		return (DetailWindow)Arrays.stream(Window.getWindows()).filter(w -> w instanceof DetailWindow && w.isShowing()).findFirst().get();
	}

	/** The first component of the type in a showing window */
	private static <T extends Component> T find(Class<T> type)
	{
		// A window that is itself of the type wins over its children; null means no showing window
		// holds one.
		for (Window w : Window.getWindows())
			if (w.isShowing() && (type.isInstance(w) || !all(w, type).isEmpty()))
				return type.isInstance(w) ? type.cast(w) : all(w, type).get(0);
		return null;
	}

	private static AbstractButton button(Container c, String text)
	{
		// The button text must match exactly, and get throws when no such button exists.
		return all(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	private static <T extends Component> List<T> all(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container)child, type));
		}
		return found;
	}
}
