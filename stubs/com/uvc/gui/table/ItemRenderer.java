// Stands in for the UVC framework's combo item renderer (com.uvc.gui.table.ItemRenderer).
package com.uvc.gui.table;

import com.uvc.data.CategoryData;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/** Draws CategoryItems as a check box (when showCheck) and the name, with the category colour (when showIcon) */
public class ItemRenderer extends JPanel implements ListCellRenderer<Object>
{
	private final JCheckBox check = new JCheckBox();
	private final JLabel label = new JLabel();
	private final boolean showIcon;

	public ItemRenderer(boolean showCheck, boolean showIcon)
	{
		super(new FlowLayout(FlowLayout.LEADING, 2, 0));
		this.showIcon = showIcon;
		check.setOpaque(false);
		check.setVisible(showCheck);
		add(check);
		add(label);
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focused)
	{
		CategoryItem item = value instanceof CategoryItem ? (CategoryItem)value : null;
		label.setText(value == null ? " " : value.toString());
		label.setIcon(showIcon && item != null ? CategoryData.getIcon(new CategoryData[] {item.getCategory()}, 12) : null);
		check.setSelected(item != null && item.isChecked());
		setBackground(selected ? list.getSelectionBackground() : list.getBackground());
		label.setForeground(selected ? list.getSelectionForeground() : list.getForeground());
		label.setFont(list.getFont());
		return this;
	}
}
