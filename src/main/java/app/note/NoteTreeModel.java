/*
 * Builds and serves the notes tree table. loadNotes queries the current user's notes, filters
 * them, and places them flat under the root or under group nodes chosen by the panel's group mode,
 * with a new-note row first when the user may write. getValueAt turns a note into per-column
 * cells, and setValueAt reads edits back from the shared editors and sends them to the panel as
 * field updates. visibleNotes is swapped under the model's lock and handed out only as a copy.
 */
package app.note;

import ui.notes.NoteDataSet;

import com.uvc.core.AbstractApplication;
import com.uvc.data.CategoryData;
import com.uvc.database.DatabaseUtils;
import com.uvc.database.ResultSetInterface;
import com.uvc.gui.ArrayComboBoxModel;
import com.uvc.gui.CalendarSource;
import com.uvc.gui.DateCellEditor;
import com.uvc.gui.DatePicker;
import com.uvc.gui.PopupComboBox;
import com.uvc.ui.icons.IconLoader;
import com.uvc.gui.table.CategoryItem;
import com.uvc.gui.table.CellStyle;
import com.uvc.gui.table.CellValue;
import com.uvc.gui.table.ColumnSpec;
import com.uvc.gui.table.ItemRenderer;
import com.uvc.gui.treetable.GroupNode;
import com.uvc.gui.treetable.PinnedSortValue;
import com.uvc.gui.treetable.TreeColumnType;
import com.uvc.gui.treetable.TreeTableModelBase;
import com.uvc.utils.DateUtils;
import com.uvc.utils.StringUtils;
import com.uvc.utils.UVCLogger;

import common.ColorIcon;
import model.records.NoteRecord;

import java.awt.Color;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultCellEditor;

import resources.ResourceLocator;

class NoteTreeModel extends TreeTableModelBase
{
	private final NoteModulePanel controller;
	private final AbstractApplication application;
	/**
	 * The order of these eight columns gives the indexes used by getValueAt, setValueAt and
	 * isCellEditable; higher indexes go to the panel's column header.
	 */
	final ColumnSpec columns[] = {
		new ColumnSpec("Resources/MainPackage/LocaleInfo", "Description", 150, 10, true), new ColumnSpec("Resources/MainPackage/LocaleInfo", "Status", 50, 10, false), new ColumnSpec("Resources/Note/LocaleInfo", "Note_Type", 50, 10, false), new ColumnSpec("Resources/Note/LocaleInfo", "Expiry_Date", 50, 10, false), new ColumnSpec("Resources/MainPackage/LocaleInfo", "", 50, true, 10, false, null,
									   "Categories", "Categories", "Categories", -1), new ColumnSpec("Resources/MainPackage/LocaleInfo", "Linked_Contacts", 50, 10, false), new ColumnSpec("Resources/MainPackage/LocaleInfo", "", 25, false, 0, true, null,
										   "File_Attachments", "File_Attachments", "Attachments", 0), new ColumnSpec("Resources/Note/LocaleInfo", "Note_Date", 50, 10, true)
	};
	private int noteCount;
	private ArrayList visibleNotes;
	private CellValue emptyCell;
	private final CellValue attachedCell;
	private PopupComboBox categoryCombo;
	private PopupComboBox statusCombo;
	DatePicker datePicker;

	NoteTreeModel(NoteModulePanel actionHandler, AbstractApplication application)
	{
		super(new GroupNode("Root", null));
		noteCount = 0;
		controller = actionHandler;
		this.application = application;
		visibleNotes = new ArrayList();
		// attachedCell and emptyCell differ in data, 1 versus 0, as well as in icon.
		columns[4].icon = new ColorIcon(new Color(204, 204, 0), 14);
		columns[6].icon = IconLoader.getIcon("Attached", true);
		attachedCell = new CellValue("", new CellStyle(null, columns[6].icon), 1);
		emptyCell = new CellValue("", null, 0);
	}

	/**
	 * Must run before columns 1, 3, 4 or 7 are edited, because setValueAt reads their values from
	 * statusCombo, categoryCombo and datePicker rather than from its argument. Both date columns
	 * share one editor and picker.
	 */
	void initEditors(CalendarSource reference)
	{
		categoryCombo = new PopupComboBox();
		statusCombo = new PopupComboBox();
		categoryCombo.setRenderer(new ItemRenderer(true, false));
		categoryCombo.setPopupWidth(350);
		statusCombo.setModel(new ArrayComboBoxModel(ResourceLocator.getStringArray("NoteStatusText"), true));
		columns[1].editor = new DefaultCellEditor(statusCombo);
		columns[4].editor = new DefaultCellEditor(categoryCombo);
		datePicker = new DatePicker(reference);
		DateCellEditor dateEditor = new DateCellEditor(datePicker, true, true);
		columns[3].editor = dateEditor;
		columns[7].editor = dateEditor;
	}

	int getNoteCount()
	{
		return noteCount;
	}

	synchronized ArrayList getVisibleNotes()
	{
		// Copies under the same lock loadNotes uses to replace the list.
		return new ArrayList(visibleNotes);
	}

	public GroupNode getRootNode()
	{
		return (GroupNode)getRoot();
	}

	public Object[] getPathToRoot(Object obj, int i)
	{
		Object aobj[];
		// Recurses up to the node whose parent is null, then fills the array from its end on the
		// way back. Example: for a note in a group under the root, i becomes 1, 2, then 3,
		// Object[3] is allocated, and root, group and note land at indexes 0, 1 and 2.
		if(obj == null)
		{
			if(i == 0)
				return null;
			aobj = new Object[i];
		} else
		{
			i++;
			GroupNode treeNode;
			if(obj instanceof NoteNode)
				treeNode = ((NoteNode)obj).getParentNode();
			else
				treeNode = ((GroupNode)obj).getParentGroup();
			aobj = getPathToRoot(treeNode, i);
			aobj[aobj.length - i] = obj;
		}
		return aobj;
	}

	NoteNode findNoteNode(NoteRecord noterecord, GroupNode treenode)
	{
		// Depth-first search of one group. A null record matches the node with id 0, otherwise ids
		// are compared, and the first match or null is returned.
		for(Object element : treenode.getChildren())
			if((element instanceof GroupNode))
			{
				NoteNode notenode = findNoteNode(noterecord, (GroupNode)element);
				if(notenode != null)
					return notenode;
			} else
			if(noterecord == null && ((NoteNode)element).note.id == 0 || noterecord != null && ((NoteNode)element).note.id == noterecord.id)
				return (NoteNode)element;
		return null;
	}

	private GroupNode findOrAddCategory(ArrayList arraylist, String name)
	{
		// Groups are matched by their text, so a name already in the list reuses its group;
		// otherwise a new group under the root is appended to the caller's list.
		for(Object element : arraylist)
			if((element instanceof GroupNode) && element.toString().equals(name))
				return (GroupNode)element;

		GroupNode treenode = new GroupNode(name, getRootNode());
		arraylist.add(treenode);
		return treenode;
	}

	void updateNoteColor(NoteRecord noterecord)
	{
		// Every top-level entry is checked, so a note placed under several groups has its node in
		// each group recoloured.
		for(Object element : getRootNode().getChildren())
		{
			NoteNode notenode = null;
			if((element instanceof GroupNode))
				notenode = findNoteNode(noterecord, (GroupNode)element);
			else
			if(((NoteNode)element).note.id == noterecord.id)
				notenode = (NoteNode)element;
			if(notenode != null)
				notenode.updateIcon((notenode.note.flags & 0x100) <= 0 ? controller.noteIcon : controller.inboxIcon);
		}
	}

	public int getColumnCount()
	{
		return columns.length;
	}

	public String getColumnName(int i)
	{
		return columns[i].toString();
	}

	public Class getColumnClass(int i)
	{
		// Column 0 reports the tree column type; all other columns hold CellValue cells.
		if(i == 0)
			return TreeColumnType.class;
		else
			return CellValue.class;
	}

	public boolean isCellEditable(Object obj, int i)
	{
		if(!(obj instanceof NoteNode))
			return false;
		NoteRecord note = ((NoteNode)obj).note;
		// In the new-note row only the description is editable, and only for users who are not
		// read-only. For stored notes, columns 0, 1, 3, 4 and 7 are editable unless the panel
		// marks the note read-only.
		if(i == 0 && note.id == 0 && !controller.isCurrentUserReadOnly())
			return true;
		else
			return (i == 0 || i == 1 || i == 3 || i == 4 || i == 7) && note.id != 0 && !controller.isNoteReadOnly(note);
	}

	public void setValueAt(Object obj, Object obj1, int i)
	{
		if((obj1 instanceof GroupNode))
			return;
		NoteNode notenode = (NoteNode)obj1;
		// Only the description case uses obj; the other cases take the value from their editor
		// components.
		switch(i)
		{
		case 4:
			CategoryItem category = (CategoryItem)categoryCombo.getSelectedItem();
			if(category == null)
				break;
			// The chosen category is toggled: a checked item is sent with false, an unchecked one
			// with true.
			controller.applyCategories(new NoteRecord[] {
				notenode.note
			}, category.toString(), !category.isChecked());
			break;

		case 7:
			Calendar calendar = datePicker.getCalendar();
			// A null calendar or an unchanged date sends nothing; otherwise the record changes
			// first and the database date string is sent without quotes.
			if(calendar != null && !calendar.getTime().equals(notenode.note.noteDate))
			{
				notenode.note.noteDate = calendar.getTime();
				controller.updateNoteField(new NoteRecord[] {
					notenode.note
				}, DatabaseUtils.getDbDateString(notenode.note.noteDate, true).replace("'", ""), 26);
			}
			break;

		case 1:
			int status = statusCombo.getSelectedIndex();
			if(status == notenode.note.status)
				break;
			controller.updateNoteField(new NoteRecord[] {
				notenode.note
			}, Integer.toString(status), 21);
			break;

		case 3:
			Calendar cal = datePicker.getCalendar();
			if(cal != null && !cal.getTime().equals(notenode.note.expiryDate))
			{
				notenode.note.expiryDate = cal.getTime();
				controller.updateNoteField(new NoteRecord[] {
					notenode.note
				}, DatabaseUtils.getDbDateString(notenode.note.expiryDate, true).replace("'", ""), 27);
			}
			break;

		case 0:
			String noteName = obj.toString();
			// An empty or unchanged name is ignored. For the new-note row the text is also written
			// into its cell, which otherwise is built only by updateIcon.
			if(noteName.length() == 0 || noteName.equals(notenode.note.description))
				return;
			if(notenode.note.id == 0)
			{
				notenode.note.description = noteName;
				notenode.displayCell.text = noteName;
			}
			controller.updateNoteField(new NoteRecord[] {
				notenode.note
			}, noteName, 20);
			break;

		case 2:
		case 5:
		case 6:
		default:
			return;
		}
	}

	public Object getValueAt(Object obj, int i)
	{
		if(obj == null)
			return null;
		if((obj instanceof GroupNode))
			return i != 0 ? null : obj;
		NoteNode notenode = (NoteNode)obj;
		// Past column 0, the new-note row shows blank cells in its own style.
		if(notenode.note.id == 0 && i > 0)
			return new CellValue("", notenode.cellColors, null);
		if(i >= columns.length)
			return controller.columnHeader.getCellValue(i, notenode.note, notenode.note.customFieldValues, notenode.cellColors);
		switch(i)
		{
		default:
			break;

		case 0:
			return notenode.displayCell;

		case 4:
			String text = notenode.note.categories;
			CellValue categorycell = new CellValue(text, notenode.cellColors, null);
			// A non-empty category string adds an icon of the matching categories, on a new
			// CellStyle made from the row style.
			if(notenode.note.categories != null && notenode.note.categories.length() > 0)
			{
				categorycell.style = new CellStyle(notenode.cellColors);
				categorycell.style.icon = CategoryData.getIcon(CategoryData.getCategoriesFromString(controller.getCategories(), notenode.note.categories, false), 60);
			}
			return categorycell;

		case 7:
			// A missing date still carries Date(0) as data, so every row in the column holds a
			// Date.
			if(notenode.note.noteDate != null)
				return new CellValue(DateUtils.formatDate(notenode.note.noteDate, null, null, DateUtils.getDateFormat(DateFormat.SHORT), false, false), notenode.cellColors, notenode.note.noteDate);
			else
				return new CellValue("", notenode.cellColors, new Date(0L));

		case 5:
			text = notenode.note.getContactNames();
			return new CellValue(text, notenode.cellColors, null);

		case 6:
			if((notenode.note.flags & 0x1000) > 0)
				return attachedCell;
			else
				return emptyCell;

		case 1:
			// A status beyond the resource array shows the first label, with data 0.
			if(notenode.note.status < ResourceLocator.getStringArray("NoteStatusText").length)
				return new CellValue(ResourceLocator.getStringArray("NoteStatusText")[notenode.note.status], notenode.cellColors, Integer.valueOf(notenode.note.status));
			else
				return new CellValue(ResourceLocator.getStringArray("NoteStatusText")[0], notenode.cellColors, Integer.valueOf(0));

		case 3:
			if(notenode.note.expiryDate != null)
				return new CellValue(DateUtils.formatDate(notenode.note.expiryDate, null, null, DateUtils.getDateFormat(DateFormat.SHORT), false, false), notenode.cellColors, notenode.note.expiryDate);
			else
				return new CellValue("", notenode.cellColors, new Date(0L));

		case 2:
			return new CellValue(controller.getNoteTypeName(notenode.note.typeCode), notenode.cellColors, null);
		}
		return "";
	}

	ArrayList loadNotes(int searchMode, int tableRef, Date fromDate, Date toDate, String searchText)
	{
		// Returns the top-level nodes: the new-note row, ungrouped notes and group nodes.
		noteCount = 0;
		ArrayList notes = new ArrayList();
		ArrayList nodes = new ArrayList();
		if(!controller.isCurrentUserReadOnly())
		{
			NoteNode notenode = new NoteNode(controller.newNote(controller.getCurrentUser().getUserCode()), getRootNode());
			notenode.updateIcon(controller.noteIcon);
			nodes.add(notenode);
		}
		// searchMode 0 skips the query entirely. Mode 2 wraps searchText in % wildcards, and any
		// other positive mode uses a lone %.
		if(searchMode > 0)
		{
			String pattern = "%";
			if(searchMode == 2)
				pattern = (new StringBuilder()).append("%").append(searchText).append('%').toString();
			ResultSetInterface resultset = (new NoteDataSet(0, controller.getCurrentUser().getUserCode(), 0, pattern, -2, tableRef, fromDate, toDate, application)).query();
			if(resultset != null)
			{
				// shared style of the group nodes that have no category icon
				CellStyle groupStyle = new CellStyle(null, null, null, null, true, true);
				while(resultset.moveNext())
					try
					{
						NoteRecord noterecord = NoteRecord.fromResultSet(resultset, controller.getCurrentUser().getUserCode(), application.getGlobalPool());
						if(!controller.matchesFilter(0, noterecord))
							continue;
						noteCount++;
						String categoryList[] = null;
						// Group mode 1 uses the type name and 2 each category, with semicolons
						// turned into spaces before splitting on commas. Mode 3 uses each contact
						// name and 4 the status label. Notes without names go directly under the
						// root.
						if(controller.getGroupMode() == 1 && controller.getNoteTypeName(noterecord.typeCode).length() > 0)
							categoryList = (new String[] {
								controller.getNoteTypeName(noterecord.typeCode)
							});
						else
						if(controller.getGroupMode() == 2 && noterecord.categories != null && noterecord.categories.length() > 0)
							categoryList = StringUtils.split(StringUtils.replace(noterecord.categories, ";", " "), ',');
						else
						if(controller.getGroupMode() == 3 && noterecord.contactLinks != null && noterecord.contactLinks.length() > 0)
							categoryList = StringUtils.split(noterecord.getContactNames(), ';');
						else
						if(controller.getGroupMode() == 4)
							categoryList = (new String[] {
								ResourceLocator.getStringArray("NoteStatusText")[noterecord.status < ResourceLocator.getStringArray("NoteStatusText").length ? noterecord.status : 0]
							});
						if(categoryList != null)
						{
							for(String categoryName : categoryList)
							{
								GroupNode treenode = findOrAddCategory(nodes, categoryName);
								NoteNode notenode2 = new NoteNode(noterecord, treenode);
								notenode2.updateIcon((noterecord.flags & 0x100) <= 0 ? controller.noteIcon : controller.inboxIcon);
								// A group's style is set once, by its first note: category mode
								// adds that category's icon, and other modes share groupStyle.
								if(treenode.style == null)
									if(controller.getGroupMode() == 2)
										treenode.style = new CellStyle(null, null, CategoryData.getIcon(CategoryData.getCategoriesFromString(controller.getCategories(), treenode.toString(), true), 60), null, true, true);
									else
										treenode.style = groupStyle;
								// A note under several names gets one node per group but is added
								// to notes only once.
								treenode.getChildren().add(notenode2);
							}

						} else
						{
							NoteNode notenode1 = new NoteNode(noterecord, getRootNode());
							notenode1.updateIcon((noterecord.flags & 0x100) <= 0 ? controller.noteIcon : controller.inboxIcon);
							nodes.add(notenode1);
						}
						notes.add(noterecord);
					}
					catch(Throwable throwable)
					{
						// A record that fails is logged and skipped, so the rest of the result set
						// is still read.
						UVCLogger.log(throwable, (new StringBuilder()).append("SelectUserNotes: ").append(throwable).toString(), false);
					}
				resultset.close();
			}
		}
		synchronized(this)
		{
			visibleNotes = notes;
		}
		return nodes;
	}

	@Override
	public Object getSortValue(Object node, int column, boolean ascending, boolean grouped)
	{
		// Grouped sorting uses the base ordering. Otherwise the new-note row gets opposite pinned
		// values for ascending and descending, and other rows sort by the cell getValueAt returns.
		if(grouped)
			return super.getSortValue(node, column, ascending, grouped);
		// the new-note row gets a fixed sort value
		if((node instanceof NoteNode) && ((NoteNode)node).note.id == 0)
			if(ascending)
				return new PinnedSortValue(1);
			else
				return new PinnedSortValue(-1);
		else
			return getValueAt(node, column);
	}

}
