// Stands in for the UVC framework's date cell editor (com.uvc.gui.DateCellEditor).
package com.uvc.gui;

import com.uvc.gui.table.CellValue;
import com.uvc.ui.DateField;

import java.awt.Component;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Edits a date cell (a CellValue whose data is the Date, new Date(0) for none) in a DateField whose popup is
 * the given picker. Stopping leaves the typed or chosen date in the picker's calendar.
 */
public class DateCellEditor extends AbstractCellEditor implements TableCellEditor
{
	private final DatePicker picker;
	private final DateField field;
	private String columnName;

	public DateCellEditor(DatePicker picker, boolean popupEnabled, boolean timeVisible)
	{
		this.picker = picker;
		field = new DateField(picker);
		field.setPopupEnabled(popupEnabled);
		field.setTimeVisible(timeVisible);
		picker.addActionListener(e -> stopCellEditing());
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column)
	{
		Object data = value instanceof CellValue ? ((CellValue)value).data : value;
		field.setDate(data instanceof Date && ((Date)data).getTime() != 0 ? (Date)data : null);
		columnName = table.getColumnName(column);
		SwingUtilities.invokeLater(field::requestFocusInWindow);
		return field;
	}

	@Override
	public Object getCellEditorValue()
	{
		return picker.getCalendar();
	}

	@Override
	public boolean stopCellEditing()
	{
		if (!field.validateDate(true, true, true, columnName))
			return false;
		picker.setCalendar(field.getCalendar());
		return super.stopCellEditing();
	}
}
