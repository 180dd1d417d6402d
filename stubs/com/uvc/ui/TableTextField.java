// Stands in for the UVC framework's table cell text field (com.uvc.ui.TableTextField).
package com.uvc.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTable;
import javax.swing.JTextField;

/** A text field for a DefaultCellEditor of table; it stops the editing when it loses the focus */
public class TableTextField extends JTextField
{
	/** Counts the editing sessions (the table adds the field for each); a late focus loss of an earlier one is ignored */
	private int session, focusedSession;

	public TableTextField(JTable table)
	{
		addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				focusedSession = session;
			}

			@Override
			public void focusLost(FocusEvent e)
			{
				if (!e.isTemporary() && focusedSession == session && table.isEditing() && table.getEditorComponent() == TableTextField.this)
					table.getCellEditor().stopCellEditing();
			}
		});
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		session++;
	}
}
