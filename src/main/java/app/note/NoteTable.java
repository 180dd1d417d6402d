/*
 * Tree table view for notes that passes mouse presses and releases to the panel's popup menu and
 * opens a note on double-click. Row 0 counts as the editable new-note row when the current user
 * may write. prepareEditor fills each editor with the cell's current value and caps text input at
 * 200 characters through one shared document.
 */
package app.note;

import com.uvc.ui.LimitedDocument;
import com.uvc.gui.SortColumnModel;
import com.uvc.gui.table.CellValue;
import com.uvc.gui.treetable.GroupNode;
import com.uvc.gui.treetable.TreeTable;

import common.ComboUtils;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

class NoteTable extends TreeTable
{
	private final NoteModulePanel controller;
	private final LimitedDocument textDocument;

	NoteTable(NoteTreeModel tablemodel, NoteModulePanel actionHandler)
	{
		super(tablemodel, false);
		textDocument = new LimitedDocument(200, false);
		controller = actionHandler;
		initTable();
	}

	protected int getSelectedKind()
	{
		// Only sort columns 0, 2, 4 and 5 count as a kind; any other, such as 7, yields 0.
		int selectedKind = ((SortColumnModel)getModel()).getSortColumn();
		if(selectedKind == 0 || selectedKind == 2 || selectedKind == 4 || selectedKind == 5)
			return selectedKind;
		else
			return 0;
	}

	public void mousePressed(MouseEvent mouseevent)
	{
		super.mousePressed(mouseevent);
		controller.showPopupMenu(mouseevent);
	}

	public void mouseReleased(MouseEvent mouseevent)
	{
		super.mouseReleased(mouseevent);
		controller.showPopupMenu(mouseevent);
	}

	public void mouseClicked(MouseEvent mouseevent)
	{
		// Read before super.mouseClicked, which may change the editing state, so a double-click in
		// the new-note row being edited does not also open a note.
		boolean flag = isEditing() && isEditableRow(getSelectedRow());
		super.mouseClicked(mouseevent);
		if(mouseevent.getClickCount() == 2)
		{
			if(flag)
				return;
			TreePath treepath = getTree().getSelectionPath();
			// Double-clicking a group header does nothing; any other selection opens the selected
			// note for the current user.
			if(treepath != null && (treepath.getLastPathComponent() instanceof GroupNode))
				return;
			controller.openSelectedNote(controller.getCurrentUser().getUserCode());
		}
	}

	public TableCellRenderer getCellRenderer(int row, int i)
	{
		// For the writable new-note row, every column except model column 0 uses the CellValue
		// renderer.
		if(row == 0 && !controller.isCurrentUserReadOnly() && convertColumnIndexToModel(i) != 0)
			return getDefaultRenderer(CellValue.class);
		else
			return super.getCellRenderer(row, i);
	}

	public boolean isEditableRow(int row)
	{
		return row == 0 && !controller.isCurrentUserReadOnly();
	}

	public Component prepareEditor(TableCellEditor tablecelleditor, int row, int column)
	{

		Object obj = getValueAt(row, column);
		if(obj instanceof GroupNode)
			return null;
		// The quick-note placeholder text is replaced by an empty string, so editing starts blank.
		if(controller.getQuickNoteText().equals(obj.toString()))
			obj = "";
		Component component = tablecelleditor.getTableCellEditorComponent(this, obj, isCellSelected(row, column), row, column);
		if(component instanceof JComponent)
		{
			JComponent jcomponent = (JComponent)component;
			if(jcomponent.getNextFocusableComponent() == null)
				jcomponent.setNextFocusableComponent(this);
		}
		if(component instanceof JTextField)
		{
			if(((JTextField)component).getDocument() != textDocument)
				((JTextField)component).setDocument(textDocument);
			((JTextField)component).setText(obj == null ? "" : obj.toString());
		} else
		if(component instanceof JComboBox)
		{
			JComboBox combobox = (JComboBox)component;
			// Integer data, as the status column supplies, is used as the combo index; otherwise
			// model column 4 matches the text against the panel's categories.
			if(obj == null)
				combobox.setSelectedIndex(0);
			else
			if(((CellValue)obj).data instanceof Integer)
				combobox.setSelectedIndex(((Integer)((CellValue)obj).data).intValue());
			else
			if(convertColumnIndexToModel(column) == 4)
				ComboUtils.selectCategories(combobox, controller.getCategories(), obj.toString());
		}
		return component;
	}
}
