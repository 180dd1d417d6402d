// Stands in for the UVC framework's tree table group row (com.uvc.gui.treetable.GroupNode).
package com.uvc.gui.treetable;

import com.uvc.gui.table.CellStyle;

import java.util.ArrayList;
import java.util.List;

/** A group row of a TreeTable; its children are GroupNodes and TreeTableNodes */
public class GroupNode
{
	private final String name;
	private final GroupNode parent;
	private final List<Object> children = new ArrayList<>();
	public CellStyle style;

	public GroupNode(String name, GroupNode parent)
	{
		this.name = name;
		this.parent = parent;
	}

	public List<Object> getChildren()
	{
		return children;
	}

	public GroupNode getParentGroup()
	{
		return parent;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
