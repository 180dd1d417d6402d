// Stands in for the UVC framework's tree table leaf (com.uvc.gui.treetable.TreeTableNode).
package com.uvc.gui.treetable;

/** A leaf row of a TreeTable */
public interface TreeTableNode
{
	/** What the tree column shows: a CellValue (text, icon, colours) or any object */
	Object getDisplayValue();

	GroupNode getParentNode();
}
