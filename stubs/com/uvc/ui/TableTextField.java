// Stands in for the UVC framework's table cell text field (com.uvc.ui.TableTextField).
package com.uvc.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTable;
import javax.swing.JTextField;

/** A text field for a DefaultCellEditor of table; it stops the editing when it loses the focus */
public class TableTextField extends JTextField
{
	public TableTextField(JTable table)
	{
		addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				if (!e.isTemporary() && table.isEditing() && table.getEditorComponent() == TableTextField.this)
					table.getCellEditor().stopCellEditing();
			}
		});
	}
}
