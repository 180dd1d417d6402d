package shared;

import com.uvc.core.AbstractApplication;
import com.uvc.data.UserInfoData;
import com.uvc.gui.table.CellStyle;
import com.uvc.gui.table.CellValue;
import com.uvc.gui.table.ColumnSpec;
import com.uvc.gui.treetable.TreeTable;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.PreferenceProperties;
import com.uvc.utils.StringUtils;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import model.CustomFieldUtils;
import model.CustomField;
import model.records.NoteRecord;

import org.w3c.dom.Element;

/**
 * The note list's header: which columns are shown, their widths and the sort order (kept as one preference
 * string "sortColumn,ascending(1/0),width0,width1,..." where a negative width marks a hidden column), the View
 * menus Headers and Sort by, and the values of custom field columns (model index 8 and up).
 */
public class NoteColumnHeader extends JTableHeader
{
	private final ColumnSpec[] columns;
	private final AbstractApplication application;
	private final int module;
	private final HashMap<Integer, TableColumn> hiddenColumns = new HashMap<>();
	private final ArrayList<TableColumn> customColumns = new ArrayList<>();
	private PreferenceProperties prefs;
	private String prefsKey;
	private int sortColumn = 0;
	private boolean sortAscending = true;

	public NoteColumnHeader(ColumnSpec[] columns, AbstractApplication application, int module)
	{
		this.columns = columns;
		this.application = application;
		this.module = module;
	}

	/** Shares the table's column model */
	@Override
	public void setTable(JTable table)
	{
		super.setTable(table);
		if (table != null)
			setColumnModel(table.getColumnModel());
	}

	/** Adds the column's header icon (for the columns that have no title) */
	@Override
	protected TableCellRenderer createDefaultRenderer()
	{
		TableCellRenderer base = super.createDefaultRenderer();
		return (table, value, selected, focused, row, column) -> {
			Component c = base.getTableCellRendererComponent(table, value, selected, focused, row, column);
			int index = table == null ? column : table.convertColumnIndexToModel(column);
			if (c instanceof JLabel && columns != null)
				((JLabel) c).setIcon(index >= 0 && index < columns.length ? columns[index].icon : null);
			return c;
		};
	}

	@Override
	public String getToolTipText(MouseEvent e)
	{
		int column = columnAtPoint(e.getPoint());
		if (column < 0)
			return null;
		int index = getColumnModel().getColumn(column).getModelIndex();
		return index < columns.length ? columns[index].getToolTip() : null;
	}

	public void attachTo(JScrollPane scrollPane)
	{
		scrollPane.setColumnHeaderView(this);
	}

	/** Restores the shown columns, their widths and the sort order stored under key (the defaults when none) */
	public void loadColumns(PreferenceProperties prefs, String key)
	{
		this.prefs = prefs;
		prefsKey = key;
		String[] parts = StringUtils.split(prefs.getString(null, key, ""), ',');
		boolean stored = parts.length == columns.length + 2;
		if (stored)
		{
			sortColumn = NumberUtils.parseInt(parts[0], 0);
			sortAscending = !"0".equals(parts[1]);
		}
		for (int i = 0; i < columns.length; i++)
		{
			int width = stored ? NumberUtils.parseInt(parts[i + 2], 0) : 0;
			boolean shown = width == 0 ? columns[i].visible : width > 0;
			TableColumn column = findColumn(i);
			if (column != null && width != 0)
			{
				column.setPreferredWidth(Math.abs(width));
				column.setWidth(Math.abs(width));
			}
			setColumnShown(i, shown || i == 0);
		}
		if (stored && getTable() instanceof TreeTable)
			((TreeTable) getTable()).sort(sortColumn, sortAscending);
	}

	/** Writes the column layout back under the key given to loadColumns */
	public void savePrefs()
	{
		if (prefs == null)
			return;
		StringBuilder sb = new StringBuilder();
		sb.append(getSortColumn()).append(',').append(isSortAscending() ? 1 : 0);
		for (int i = 0; i < columns.length; i++)
		{
			TableColumn column = findColumn(i);
			int width = Math.max(1, column != null ? column.getWidth() : columns[i].width);
			sb.append(',').append(findShownColumn(i) == null ? -width : width);
		}
		prefs.putString(null, prefsKey, sb.toString());
	}

	public int getSortColumn()
	{
		return getTable() instanceof TreeTable ? ((TreeTable) getTable()).getSortColumn() : sortColumn;
	}

	public boolean isSortAscending()
	{
		return getTable() instanceof TreeTable ? ((TreeTable) getTable()).isSortAscending() : sortAscending;
	}

	private void sort(int column, boolean ascending)
	{
		sortColumn = column;
		sortAscending = ascending;
		if (getTable() instanceof TreeTable)
			((TreeTable) getTable()).sort(column, ascending);
	}

	/** The shown column of a model index, or null */
	private TableColumn findShownColumn(int modelIndex)
	{
		TableColumnModel model = getColumnModel();
		for (int i = 0; i < model.getColumnCount(); i++)
			if (model.getColumn(i).getModelIndex() == modelIndex)
				return model.getColumn(i);
		return null;
	}

	/** The shown column of a model index, else its hidden column, else null */
	private TableColumn findColumn(int modelIndex)
	{
		TableColumn column = findShownColumn(modelIndex);
		return column != null ? column : hiddenColumns.get(modelIndex);
	}

	/** Shows or hides a column (the first column always stays) */
	private void setColumnShown(int modelIndex, boolean show)
	{
		TableColumnModel model = getColumnModel();
		TableColumn shown = findShownColumn(modelIndex);
		if (shown != null)
			hiddenColumns.remove(modelIndex);
		if (!show && shown != null && modelIndex != 0)
		{
			model.removeColumn(shown);
			hiddenColumns.put(modelIndex, shown);
		}
		else if (show && shown == null && hiddenColumns.containsKey(modelIndex))
		{
			model.addColumn(hiddenColumns.remove(modelIndex));
			int target = 0;
			for (int i = 0; i < model.getColumnCount() - 1; i++)
				if (model.getColumn(i).getModelIndex() < modelIndex)
					target = i + 1;
			model.moveColumn(model.getColumnCount() - 1, target);
		}
	}

	/** View > Headers: a check box per column */
	public void buildHeadersMenu(JMenu menu)
	{
		menu.removeAll();
		for (int i = 0; i < columns.length; i++)
		{
			int index = i;
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(columns[i].getMenuTitle(), findShownColumn(i) != null);
			item.setEnabled(i != 0);
			item.addActionListener(e -> setColumnShown(index, item.isSelected()));
			menu.add(item);
		}
	}

	/** View > Sort by: a radio item per shown column, then Ascending and Descending */
	public void buildSortMenu(JMenu menu)
	{
		menu.removeAll();
		ButtonGroup columnGroup = new ButtonGroup();
		TableColumnModel model = getColumnModel();
		for (int i = 0; i < model.getColumnCount(); i++)
		{
			int index = model.getColumn(i).getModelIndex();
			if (index >= columns.length)
				continue;
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(columns[index].getMenuTitle(), index == getSortColumn());
			item.addActionListener(e -> sort(index, isSortAscending()));
			columnGroup.add(item);
			menu.add(item);
		}
		menu.add(new JSeparator());
		ButtonGroup orderGroup = new ButtonGroup();
		JRadioButtonMenuItem ascending = new JRadioButtonMenuItem(LocaleUtils.getText("Ascending"), isSortAscending());
		ascending.addActionListener(e -> sort(getSortColumn(), true));
		JRadioButtonMenuItem descending = new JRadioButtonMenuItem(LocaleUtils.getText("Descending"), !isSortAscending());
		descending.addActionListener(e -> sort(getSortColumn(), false));
		orderGroup.add(ascending);
		orderGroup.add(descending);
		menu.add(ascending);
		menu.add(descending);
	}

	/** Replaces the custom field columns by one per field of the user's templates (Gold only) */
	public void setCurrentUser(UserInfoData user)
	{
		for (TableColumn column : customColumns)
			getColumnModel().removeColumn(column);
		customColumns.clear();
		if (!application.getUserPreferenceData().isSubscribedUser("GOLD1", false, null, null))
			return;
		List<CustomField> fields = CustomFieldUtils.parseFields(
			application.getUserPreferenceData().getModuleCustomFieldsTemplates(module, user.getUserCode()), true);
		for (int i = 0; i < fields.size(); i++)
		{
			TableColumn column = new TableColumn(columns.length + i);
			column.setHeaderValue(CustomFieldUtils.decode(fields.get(i).name));
			customColumns.add(column);
			getColumnModel().addColumn(column);
		}
	}

	public void setUsers(UserInfoData[] users)
	{
	}

	/** Repaints the list after a note changed */
	public void refreshRow(NoteRecord note)
	{
		if (getTable() != null)
			getTable().repaint();
		repaint();
	}

	/** The value of a custom field column (model index 8 and up: the note owner's template index - 8) */
	public Object getCellValue(int column, NoteRecord note, String customFieldValues, CellStyle style)
	{
		List<CustomField> fields = CustomFieldUtils.parseFields(
			application.getUserPreferenceData().getModuleCustomFieldsTemplates(module, note.ownerCode), true);
		String text = "";
		Element element = CustomFieldUtils.findElement(CustomFieldUtils.decode(customFieldValues), CustomFieldUtils.ROOT);
		if (column - columns.length < fields.size() && element != null)
		{
			CustomFieldUtils.loadValues(fields, element);
			String value = fields.get(column - columns.length).getValue();
			text = value == null ? "" : value;
		}
		return new CellValue(text, style, text);
	}
}
