// Stands in for the UVC framework's tree table model base (com.uvc.gui.treetable.TreeTableModelBase).
package com.uvc.gui.treetable;

import com.uvc.gui.table.CellValue;
import com.uvc.gui.table.ColumnSpec;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree of GroupNodes and TreeTableNodes seen as a TreeModel whose children are in the TreeTable's sort
 * order; subclasses give the cells of each node.
 */
public abstract class TreeTableModelBase implements TreeModel
{
	private final GroupNode root;
	private final EventListenerList listeners = new EventListenerList();
	/** The sorted children of each group, built on demand */
	private final Map<Object, List<Object>> order = new IdentityHashMap<>();
	private ColumnSpec[] specs;
	private boolean specsLooked;
	int sortColumn;
	boolean sortAscending = true;
	boolean groupAscending = true;
	/** The table showing this model, told when the structure changed */
	TreeTable table;

	protected TreeTableModelBase(GroupNode root)
	{
		this.root = root;
	}

	public abstract int getColumnCount();

	public abstract String getColumnName(int column);

	public abstract Object getValueAt(Object node, int column);

	public Class<?> getColumnClass(int column)
	{
		return column == 0 ? TreeColumnType.class : CellValue.class;
	}

	public boolean isCellEditable(Object node, int column)
	{
		return false;
	}

	public void setValueAt(Object value, Object node, int column)
	{
	}

	/** The key the rows are sorted by; grouped is true for the children of a group (not of the root) */
	public Object getSortValue(Object node, int column, boolean ascending, boolean grouped)
	{
		return getValueAt(node, column);
	}

	public GroupNode getRootNode()
	{
		return root;
	}

	/** The nodes from the root down to node; depth counts the places to leave free at the end */
	public Object[] getPathToRoot(Object node, int depth)
	{
		if (node == null)
			return depth == 0 ? null : new Object[depth];
		depth++;
		GroupNode parent = node instanceof GroupNode ? ((GroupNode)node).getParentGroup() : ((TreeTableNode)node).getParentNode();
		Object[] path = getPathToRoot(parent, depth);
		path[path.length - depth] = node;
		return path;
	}

	/**
	 * The spec of a model column, null when none: the subclass's ColumnSpec[] field (models keep their
	 * columns there, as NoteTreeModel.columns).
	 */
	public ColumnSpec getColumnSpec(int column)
	{
		if (!specsLooked)
		{
			specsLooked = true;
			for (Class<?> c = getClass(); c != TreeTableModelBase.class && specs == null; c = c.getSuperclass())
				for (Field f : c.getDeclaredFields())
					if (f.getType() == ColumnSpec[].class && !Modifier.isStatic(f.getModifiers()))
						try
						{
							f.setAccessible(true);
							specs = (ColumnSpec[])f.get(this);
							break;
						}
						catch (ReflectiveOperationException | RuntimeException e)
						{
						}
		}
		return specs != null && column >= 0 && column < specs.length ? specs[column] : null;
	}

	/** Call after the root's children were replaced: the table rebuilds its rows, all groups expanded */
	public void fireTreeStructureChanged()
	{
		notifyStructureChanged();
		if (table != null)
			table.structureChanged();
	}

	void notifyStructureChanged()
	{
		order.clear();
		TreeModelEvent e = new TreeModelEvent(this, new TreePath(root));
		Object[] list = listeners.getListenerList();
		for (int i = 0; i < list.length; i += 2)
			((TreeModelListener)list[i + 1]).treeStructureChanged(e);
	}

	private List<Object> ordered(Object parent)
	{
		List<Object> list = order.get(parent);
		if (list == null)
		{
			list = new ArrayList<>(((GroupNode)parent).getChildren());
			Map<Object, Object> keys = new IdentityHashMap<>();
			for (Object node : list)
				if (!(node instanceof GroupNode))
					keys.put(node, getSortValue(node, sortColumn, sortAscending, parent != root));
			list.sort((a, b) -> compareNodes(a, b, keys));
			order.put(parent, list);
		}
		return list;
	}

	/** The pinned row first, then the groups by name, then the leaves by their sort values */
	@SuppressWarnings("unchecked")
	private int compareNodes(Object a, Object b, Map<Object, Object> keys)
	{
		Object ka = keys.get(a), kb = keys.get(b);
		boolean pa = ka instanceof PinnedSortValue, pb = kb instanceof PinnedSortValue;
		if (pa || pb)
			return pa == pb ? 0 : pa ? -1 : 1;
		boolean ga = a instanceof GroupNode, gb = b instanceof GroupNode;
		if (ga && gb)
		{
			int c = a.toString().compareToIgnoreCase(b.toString());
			return groupAscending ? c : -c;
		}
		if (ga || gb)
			return ga ? -1 : 1;
		ka = key(ka);
		kb = key(kb);
		if (ka == null || kb == null)
			return ka == kb ? 0 : ka == null ? 1 : -1;
		int c;
		if (ka instanceof String || kb instanceof String || ka.getClass() != kb.getClass() || !(ka instanceof Comparable))
			c = ka.toString().compareToIgnoreCase(kb.toString());
		else
			c = ((Comparable<Object>)ka).compareTo(kb);
		return sortAscending ? c : -c;
	}

	private static Object key(Object value)
	{
		if (value instanceof CellValue)
		{
			CellValue cell = (CellValue)value;
			return cell.data instanceof Comparable ? cell.data : cell.text;
		}
		return value;
	}

	// TreeModel

	@Override
	public Object getRoot()
	{
		return root;
	}

	@Override
	public Object getChild(Object parent, int index)
	{
		return ordered(parent).get(index);
	}

	@Override
	public int getChildCount(Object parent)
	{
		return parent instanceof GroupNode ? ordered(parent).size() : 0;
	}

	@Override
	public boolean isLeaf(Object node)
	{
		return !(node instanceof GroupNode);
	}

	@Override
	public int getIndexOfChild(Object parent, Object child)
	{
		return parent instanceof GroupNode ? ordered(parent).indexOf(child) : -1;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object value)
	{
	}

	@Override
	public void addTreeModelListener(TreeModelListener l)
	{
		listeners.add(TreeModelListener.class, l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l)
	{
		listeners.remove(TreeModelListener.class, l);
	}
}
