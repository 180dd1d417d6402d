// Stands in for the UVC framework's tree table (com.uvc.gui.treetable.TreeTable).
package com.uvc.gui.treetable;

import com.uvc.gui.CalendarSource;
import com.uvc.gui.SortColumnModel;
import com.uvc.gui.table.CellStyle;
import com.uvc.gui.table.CellValue;
import com.uvc.gui.table.ColumnSpec;
import com.uvc.utils.LocaleUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * A JTable whose first column draws a JTree: the table rows are the tree's visible rows, the tree's selection
 * is the table's, clicks on a group's handle (or double-clicks on a group) expand and collapse it, a click
 * on a header sorts by that column.
 */
public class TreeTable extends JTable implements MouseListener, CalendarSource
{
	private final TreeTableModelBase treeModel;
	private final TreeRenderer tree;
	private final SelectionSync selection;
	private final Rows rows;
	private final CellRenderer cellRenderer = new CellRenderer();
	private final TreeEditor treeEditor = new TreeEditor();
	private final NodeRenderer nodeRenderer = new NodeRenderer();
	/** Set by setTableHeader, which JTable's constructor calls before the fields are initialized */
	private HeaderSorter headerSorter;
	/** Expansions are changed in a batch: the rows are refreshed once at its end */
	private boolean batch;

	public TreeTable(TreeTableModelBase model, boolean rootVisible)
	{
		treeModel = model;
		model.table = this;
		tree = new TreeRenderer(model);
		tree.setRootVisible(rootVisible);
		tree.setShowsRootHandles(true);
		tree.setScrollsOnExpand(false);
		tree.setCellRenderer(nodeRenderer);
		selection = new SelectionSync();
		tree.setSelectionModel(selection);
		rows = new Rows();
		setModel(rows);
		setSelectionModel(selection.getListSelectionModel());
		setRowHeight(18);
		addMouseListener(this);
		expandFromSaved(model.getRootNode(), null);
	}

	/** Installs the renderers and editors and the column widths of the model's ColumnSpecs */
	protected void initTable()
	{
		setDefaultRenderer(CellValue.class, cellRenderer);
		setDefaultRenderer(TreeColumnType.class, tree);
		setDefaultEditor(CellValue.class, new DefaultCellEditor(new JTextField()));
		setDefaultEditor(TreeColumnType.class, treeEditor);
		for (int i = 0; i < getColumnModel().getColumnCount(); i++)
		{
			TableColumn column = getColumnModel().getColumn(i);
			ColumnSpec spec = treeModel.getColumnSpec(column.getModelIndex());
			if (spec != null)
			{
				column.setMinWidth(spec.minWidth);
				column.setPreferredWidth(spec.width);
				column.setResizable(spec.resizable);
			}
		}
	}

	public JTree getTree()
	{
		return tree;
	}

	/** The column's own editor, else its ColumnSpec's (set after initTable), else the default for its class */
	@Override
	public TableCellEditor getCellEditor(int row, int column)
	{
		ColumnSpec spec = treeModel.getColumnSpec(convertColumnIndexToModel(column));
		if (getColumnModel().getColumn(column).getCellEditor() == null && spec != null && spec.editor != null)
			return spec.editor;
		return super.getCellEditor(row, column);
	}

	/** Whether a single click starts editing the row's tree cell (a row for entering new items) */
	public boolean isEditableRow(int row)
	{
		return false;
	}

	@Override
	public Calendar getDefaultCalendar()
	{
		return Calendar.getInstance();
	}

	@Override
	public void setRowHeight(int height)
	{
		super.setRowHeight(height);
		if (tree != null)
			tree.setRowHeight(height);
	}

	public void setFontSize(int pointSize, int rowHeight)
	{
		Font font = getFont().deriveFont((float)pointSize);
		setFont(font);
		tree.setFont(font);
		setRowHeight(Math.max(rowHeight, getFontMetrics(font).getHeight() + 2));
	}

	@Override
	public void setTableHeader(JTableHeader header)
	{
		if (headerSorter == null)
			headerSorter = new HeaderSorter();
		if (getTableHeader() != null)
			getTableHeader().removeMouseListener(headerSorter);
		super.setTableHeader(header);
		if (header != null)
			header.addMouseListener(headerSorter);
	}

	// sorting

	public void sort(int column, boolean ascending)
	{
		treeModel.sortColumn = column;
		treeModel.sortAscending = ascending;
		reorder();
	}

	public int getSortColumn()
	{
		return treeModel.sortColumn;
	}

	public boolean isSortAscending()
	{
		return treeModel.sortAscending;
	}

	/** Orders the group rows by name, ascending or descending */
	public void setGroupOrder(boolean ascending)
	{
		treeModel.groupAscending = ascending;
		reorder();
	}

	/** Rebuilds the rows in the current order, keeping expansions and selection (without selection events) */
	private void reorder()
	{
		if (isEditing())
			getCellEditor().cancelCellEditing();
		String state = getExpandedState();
		TreePath[] selected = tree.getSelectionPaths();
		selection.quiet = true;
		try
		{
			treeModel.notifyStructureChanged();
			expandFromSaved(treeModel.getRootNode(), state);
			tree.setSelectionPaths(selected);
		}
		finally
		{
			selection.quiet = false;
		}
		if (getTableHeader() != null)
			getTableHeader().repaint();
		repaint();
	}

	// expansion

	/** Called by the model after the root's children were replaced */
	void structureChanged()
	{
		if (isEditing())
			getCellEditor().cancelCellEditing();
		expandFromSaved(treeModel.getRootNode(), null);
	}

	/** The names of the collapsed groups, one a line */
	public String getExpandedState()
	{
		StringBuilder state = new StringBuilder();
		for (TreePath path : groupPaths(new TreePath(treeModel.getRoot())))
			if (!tree.isExpanded(path))
				state.append(path.getLastPathComponent()).append('\n');
		return state.toString();
	}

	/** Expands every group under root except those named in state (from getExpandedState; null for none) */
	public void expandFromSaved(GroupNode root, String state)
	{
		Set<String> collapsed = new HashSet<>();
		if (state != null)
			collapsed.addAll(Arrays.asList(state.split("\n")));
		TreePath top = new TreePath(treeModel.getPathToRoot(root, 0));
		List<TreePath> groups = groupPaths(top);
		batch = true;
		try
		{
			tree.expandPath(top);
			for (TreePath path : groups)
				if (!collapsed.contains(path.getLastPathComponent().toString()))
					tree.expandPath(path);
			for (int i = groups.size() - 1; i >= 0; i--)
				if (collapsed.contains(groups.get(i).getLastPathComponent().toString()))
					tree.collapsePath(groups.get(i));
		}
		finally
		{
			batch = false;
		}
		rowsChanged();
	}

	/** The paths of all groups below path, parents first */
	private List<TreePath> groupPaths(TreePath path)
	{
		List<TreePath> groups = new ArrayList<>();
		Object parent = path.getLastPathComponent();
		for (int i = 0; i < treeModel.getChildCount(parent); i++)
		{
			Object child = treeModel.getChild(parent, i);
			if (child instanceof GroupNode)
			{
				TreePath childPath = path.pathByAddingChild(child);
				groups.add(childPath);
				groups.addAll(groupPaths(childPath));
			}
		}
		return groups;
	}

	/** The tree's rows changed: refresh the table rows and put the tree's selection back on them */
	private void rowsChanged()
	{
		if (batch || rows == null)
			return;
		selection.syncing = true;
		try
		{
			rows.fireTableDataChanged();
		}
		finally
		{
			selection.syncing = false;
		}
		selection.resetRowSelection();
	}

	private void toggle(TreePath path)
	{
		if (tree.isExpanded(path))
			tree.collapsePath(path);
		else
			tree.expandPath(path);
	}

	/** The group path when e is on a group row of the tree column, else null; onHandle tells where */
	private TreePath groupAt(MouseEvent e, boolean onHandle)
	{
		int row = rowAtPoint(e.getPoint()), column = columnAtPoint(e.getPoint());
		if (row < 0 || column < 0 || getColumnClass(column) != TreeColumnType.class)
			return null;
		TreePath path = tree.getPathForRow(row);
		Rectangle bounds = tree.getRowBounds(row);
		if (path == null || bounds == null || treeModel.isLeaf(path.getLastPathComponent()))
			return null;
		boolean handle = e.getX() - getCellRect(row, column, true).x < bounds.x;
		return handle == onHandle ? path : null;
	}

	// MouseListener

	@Override
	public void mousePressed(MouseEvent e)
	{
		TreePath path = SwingUtilities.isLeftMouseButton(e) ? groupAt(e, true) : null;
		if (path != null)
			toggle(path);
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		TreePath path = SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2 ? groupAt(e, false) : null;
		if (path != null)
			toggle(path);
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	// export

	/**
	 * Writes the visible rows (group rows too, entry rows not) with the header texts to an Excel file chosen by
	 * the user, or to the file named by the system property uvc.exportFile.
	 */
	public void exportToExcel(Component parent, JRootPane glassPaneParent)
	{
		String title = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Export_to_Excel");
		String preset = System.getProperty("uvc.exportFile");
		File file;
		if (preset != null)
			file = new File(preset);
		else
		{
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle(title);
			chooser.setSelectedFile(new File(System.getProperty("user.home"), "notes.xls"));
			if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
				return;
			file = chooser.getSelectedFile();
		}
		Cursor cursor = glassPaneParent == null ? null : glassPaneParent.getCursor();
		if (glassPaneParent != null)
			glassPaneParent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file))
		{
			HSSFSheet sheet = book.createSheet("Notes");
			HSSFRow line = sheet.createRow(0);
			for (int c = 0; c < getColumnCount(); c++)
			{
				Object header = getColumnModel().getColumn(c).getHeaderValue();
				ColumnSpec spec = treeModel.getColumnSpec(convertColumnIndexToModel(c));
				String text = header == null ? "" : header.toString();
				line.createCell(c).setCellValue(text.isEmpty() && spec != null ? spec.getMenuTitle() : text);
			}
			for (int r = 0; r < getRowCount(); r++)
			{
				if (isEditableRow(r))
					continue;
				line = sheet.createRow(sheet.getLastRowNum() + 1);
				for (int c = 0; c < getColumnCount(); c++)
				{
					Object value = getValueAt(r, c);
					line.createCell(c).setCellValue(value == null ? "" : value.toString());
				}
			}
			book.write(out);
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(parent, e.getMessage(), title, JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			if (glassPaneParent != null)
				glassPaneParent.setCursor(cursor);
		}
	}

	// drawing

	private static CellStyle styleOf(Object node)
	{
		if (node instanceof GroupNode)
			return ((GroupNode)node).style;
		if (node instanceof TreeTableNode && ((TreeTableNode)node).getDisplayValue() instanceof CellValue)
			return ((CellValue)((TreeTableNode)node).getDisplayValue()).style;
		return null;
	}

	private static Color fill(CellStyle style)
	{
		return style != null && style.paintBackground && style.background != null && style.background.getAlpha() > 0
			? style.background : null;
	}

	private Font styledFont(CellStyle style)
	{
		Font font = style != null && style.font != null ? style.font : getFont();
		return style != null && style.emphasized ? font.deriveFont(Font.BOLD) : font;
	}

	/** Draws CellValues: text, icon, background (when paintBackground), bold (when emphasized) */
	private class CellRenderer extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column)
		{
			super.getTableCellRendererComponent(table, value, selected, focused, row, column);
			CellStyle style = value instanceof CellValue ? ((CellValue)value).style : null;
			ColumnSpec spec = treeModel.getColumnSpec(table.convertColumnIndexToModel(column));
			setIcon(style == null ? null : style.icon);
			setFont(styledFont(style));
			setHorizontalAlignment(spec != null && spec.alignment >= 0 ? spec.alignment : LEADING);
			if (!selected)
			{
				Color background = fill(style);
				setBackground(background != null ? background : table.getBackground());
				setForeground(style != null && style.foreground != null ? style.foreground : table.getForeground());
				setOpaque(background != null || table.isOpaque());
			}
			else
				setOpaque(true);
			return this;
		}
	}

	/** The tree's node renderer: group names and the leaves' display values, with their style */
	private class NodeRenderer extends JLabel implements TreeCellRenderer
	{
		@Override
		public Component getTreeCellRendererComponent(JTree t, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean focused)
		{
			Object shown = value instanceof TreeTableNode ? ((TreeTableNode)value).getDisplayValue() : value;
			CellStyle style = styleOf(value);
			setText(shown == null ? "" : shown.toString());
			setIcon(style == null ? null : style.icon);
			setFont(styledFont(style));
			if (isRowSelected(row))
				setForeground(getSelectionForeground());
			else
				setForeground(style != null && style.foreground != null ? style.foreground : TreeTable.this.getForeground());
			return this;
		}
	}

	/** The tree, drawn one row at a time as the renderer of the tree column */
	private class TreeRenderer extends JTree implements TableCellRenderer
	{
		private int visibleRow;

		TreeRenderer(TreeTableModelBase model)
		{
			super(model);
		}

		@Override
		public void setBounds(int x, int y, int w, int h)
		{
			super.setBounds(x, 0, w, TreeTable.this.getHeight());
		}

		@Override
		public void paint(Graphics g)
		{
			g.translate(0, -visibleRow * getRowHeight());
			super.paint(g);
		}

		@Override
		public void fireTreeExpanded(TreePath path)
		{
			super.fireTreeExpanded(path);
			rowsChanged();
		}

		@Override
		public void fireTreeCollapsed(TreePath path)
		{
			super.fireTreeCollapsed(path);
			rowsChanged();
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column)
		{
			visibleRow = row;
			Color background = selected ? table.getSelectionBackground() : fill(styleOf(rows.node(row)));
			setOpaque(background != null || table.isOpaque());
			setBackground(background != null ? background : table.getBackground());
			return this;
		}
	}

	/** Edits the tree column with a text field placed after the node's handle and icon */
	private class TreeEditor extends DefaultCellEditor
	{
		TreeEditor()
		{
			super(new JTextField());
		}

		/** Mouse clicks start editing only on entry rows; keys and F2 on every editable cell */
		@Override
		public boolean isCellEditable(EventObject e)
		{
			return !(e instanceof MouseEvent) || isEditableRow(rowAtPoint(((MouseEvent)e).getPoint()));
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column)
		{
			JComponent field = (JComponent)super.getTableCellEditorComponent(table, value, selected, row, column);
			Rectangle bounds = tree.getRowBounds(row);
			TreePath path = tree.getPathForRow(row);
			int inset = bounds == null ? 0 : bounds.x;
			if (path != null)
			{
				nodeRenderer.getTreeCellRendererComponent(tree, path.getLastPathComponent(), false, false, true, row, false);
				Icon icon = nodeRenderer.getIcon();
				inset += icon == null ? 0 : icon.getIconWidth() + nodeRenderer.getIconTextGap();
			}
			field.setBorder(BorderFactory.createEmptyBorder(0, inset, 0, 0));
			return field;
		}
	}

	/** The installed table model: one row per visible tree row, cells from the TreeTableModelBase */
	private class Rows extends AbstractTableModel implements SortColumnModel
	{
		Object node(int row)
		{
			TreePath path = tree.getPathForRow(row);
			return path == null ? null : path.getLastPathComponent();
		}

		@Override
		public int getRowCount()
		{
			return tree.getRowCount();
		}

		@Override
		public int getColumnCount()
		{
			return treeModel.getColumnCount();
		}

		@Override
		public String getColumnName(int column)
		{
			return treeModel.getColumnName(column);
		}

		@Override
		public Class<?> getColumnClass(int column)
		{
			return treeModel.getColumnClass(column);
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			return treeModel.getValueAt(node(row), column);
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			Object node = node(row);
			return node != null && treeModel.isCellEditable(node, column);
		}

		@Override
		public void setValueAt(Object value, int row, int column)
		{
			Object node = node(row);
			if (node != null)
				treeModel.setValueAt(value, node, column);
		}

		@Override
		public int getSortColumn()
		{
			return treeModel.sortColumn;
		}
	}

	/**
	 * The tree's selection model, sharing its row selection with the table: row changes made in the table
	 * (not while adjusting) become tree paths, path changes become rows.
	 */
	private class SelectionSync extends DefaultTreeSelectionModel implements ListSelectionListener
	{
		boolean syncing;
		/** No selection events (while the rows are re-sorted) */
		boolean quiet;

		SelectionSync()
		{
			listSelectionModel.addListSelectionListener(this);
		}

		ListSelectionModel getListSelectionModel()
		{
			return listSelectionModel;
		}

		@Override
		public void resetRowSelection()
		{
			if (syncing)
				return;
			syncing = true;
			try
			{
				super.resetRowSelection();
			}
			finally
			{
				syncing = false;
			}
		}

		@Override
		protected void fireValueChanged(TreeSelectionEvent e)
		{
			if (!quiet)
				super.fireValueChanged(e);
		}

		@Override
		public void valueChanged(ListSelectionEvent e)
		{
			if (syncing || e.getValueIsAdjusting())
				return;
			syncing = true;
			try
			{
				List<TreePath> paths = new ArrayList<>();
				for (int i = Math.max(0, listSelectionModel.getMinSelectionIndex()); i <= listSelectionModel.getMaxSelectionIndex(); i++)
					if (listSelectionModel.isSelectedIndex(i) && tree.getPathForRow(i) != null)
						paths.add(tree.getPathForRow(i));
				setSelectionPaths(paths.toArray(new TreePath[0]));
			}
			finally
			{
				syncing = false;
			}
		}
	}

	/** Sorts by the clicked column; a second click on it reverses the direction */
	private class HeaderSorter extends MouseAdapter
	{
		@Override
		public void mouseClicked(MouseEvent e)
		{
			JTableHeader header = (JTableHeader)e.getSource();
			int column = header.columnAtPoint(e.getPoint());
			if (!SwingUtilities.isLeftMouseButton(e) || e.getClickCount() != 1 || column < 0
				|| header.getCursor().getType() == Cursor.E_RESIZE_CURSOR)
				return;
			int modelColumn = convertColumnIndexToModel(column);
			sort(modelColumn, modelColumn != getSortColumn() || !isSortAscending());
		}
	}
}
