// Stands in for the UVC framework's icon list renderer (com.uvc.ui.render.IconListCellRenderer).
package com.uvc.ui.render;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

/** Shows an item's text; an ImageIcon item is shown as its icon with its description */
public class IconListCellRenderer extends DefaultListCellRenderer
{
	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
		boolean focused)
	{
		super.getListCellRendererComponent(list, value, index, selected, focused);
		if (value instanceof ImageIcon icon)
			setText(icon.getDescription());
		return this;
	}
}
