// Stands in for the UVC framework's combo item renderer (com.uvc.gui.table.ItemRenderer).
package com.uvc.gui.table;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/** Draws CategoryItems as a check box and the name (the one caller passes showCheck true, showIcon false) */
public class ItemRenderer extends JPanel implements ListCellRenderer<Object>
{
	private final JCheckBox check = new JCheckBox();
	private final JLabel label = new JLabel();

	public ItemRenderer(boolean showCheck, boolean showIcon)
	{
		super(new FlowLayout(FlowLayout.LEADING, 2, 0));
		check.setOpaque(false);
		add(check);
		add(label);
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focused)
	{
		CategoryItem item = value instanceof CategoryItem ? (CategoryItem)value : null;
		label.setText(value == null ? " " : value.toString());
		check.setSelected(item != null && item.isChecked());
		setBackground(selected ? list.getSelectionBackground() : list.getBackground());
		label.setForeground(selected ? list.getSelectionForeground() : list.getForeground());
		label.setFont(list.getFont());
		return this;
	}
}
