// Stands in for the UVC framework's folder combo renderer (com.uvc.ui.renderers.FolderComboRenderer).
package com.uvc.ui.renderers;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

/** Shows each folder (note type) with the look and feel's folder icon */
public class FolderComboRenderer extends DefaultListCellRenderer
{
	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
		boolean focused)
	{
		super.getListCellRendererComponent(list, value, index, selected, focused);
		if (value != null)
			setIcon(UIManager.getIcon("Tree.closedIcon"));
		return this;
	}
}
