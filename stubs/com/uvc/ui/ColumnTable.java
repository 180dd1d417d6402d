// Stands in for the UVC framework's table with column definitions (com.uvc.ui.ColumnTable).
package com.uvc.ui;

import com.uvc.gui.table.ColumnSpec;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class ColumnTable extends JTable
{
	/** Titles, widths and resizing of the model's columns from specs (one per column, in order) */
	public void setColumnSpecs(ColumnSpec[] specs)
	{
		for (int i = 0; i < specs.length && i < getColumnModel().getColumnCount(); i++)
		{
			TableColumn column = getColumnModel().getColumn(i);
			column.setHeaderValue(specs[i].toString());
			column.setMinWidth(specs[i].minWidth);
			column.setPreferredWidth(specs[i].width);
			column.setResizable(specs[i].resizable);
		}
		getTableHeader().repaint();
	}
}
