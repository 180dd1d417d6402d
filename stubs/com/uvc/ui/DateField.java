// Stands in for the UVC framework's date input field (com.uvc.ui.DateField).
package com.uvc.ui;

import com.uvc.gui.DatePicker;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** A date (and optionally time) typed in the locale's format or chosen in a popup calendar */
public class DateField extends JPanel
{
	private final JTextField text = new JTextField(15);
	private final JButton button = new JButton("...");
	private final JPopupMenu popup = new JPopupMenu();
	private final DatePicker picker;
	private Calendar calendar;
	private Calendar defaultCalendar;
	private boolean timeVisible;

	public DateField()
	{
		this(null);
	}

	/** A field whose popup shows picker (null: a picker of its own) */
	public DateField(DatePicker picker)
	{
		super(new BorderLayout());
		this.picker = picker != null ? picker : new DatePicker(() -> defaultCalendar == null ? Calendar.getInstance()
			: (Calendar)defaultCalendar.clone());
		this.picker.addActionListener(e -> {
			if (popup.isVisible())
			{
				popup.setVisible(false);
				setCalendar(this.picker.getCalendar());
			}
		});
		popup.add(this.picker);
		button.setMargin(new Insets(0, 2, 0, 2));
		button.setFocusable(false);
		button.addActionListener(e -> {
			this.picker.setCalendar(getCalendar());
			popup.show(this, 0, getHeight());
		});
		add(text, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
	}

	/** The date shown, null when the text is empty or not a date */
	public Calendar getCalendar()
	{
		String s = text.getText().trim();
		if (s.isEmpty())
			return null;
		if (calendar != null && s.equals(format(calendar.getTime())))
			return (Calendar)calendar.clone();
		Date date = parse(s);
		if (date == null)
			return null;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	public void setCalendar(Calendar value)
	{
		calendar = value == null ? null : (Calendar)value.clone();
		text.setText(calendar == null ? "" : format(calendar.getTime()));
	}

	public void setDate(Date date)
	{
		Calendar c = null;
		if (date != null)
		{
			c = Calendar.getInstance();
			c.setTime(date);
		}
		setCalendar(c);
	}

	/** The month the popup shows while the field is empty */
	public void setDefaultCalendar(Calendar value)
	{
		defaultCalendar = value;
	}

	public void setPopupEnabled(boolean enabled)
	{
		button.setVisible(enabled);
	}

	public void setTimeVisible(boolean visible)
	{
		Calendar c = getCalendar();
		timeVisible = visible;
		if (c != null)
			setCalendar(c);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		text.setEnabled(enabled);
		button.setEnabled(enabled);
	}

	@Override
	public boolean requestFocusInWindow()
	{
		return text.requestFocusInWindow();
	}

	public boolean validateDate(boolean focus, boolean showMessage, boolean allowEmpty, String fieldName)
	{
		return validateDate(focus, showMessage, allowEmpty, fieldName, null, null);
	}

	/**
	 * Refuses a text that is not a date (empty is allowed: the callers pass allowEmpty and showMessage true):
	 * selects the tab and scrolls to the field, shows a message naming fieldName, focuses the field when focus.
	 */
	public boolean validateDate(boolean focus, boolean showMessage, boolean allowEmpty, String fieldName,
		JTabbedPane tabs, JScrollPane scroll)
	{
		String s = text.getText().trim();
		if (s.isEmpty() || getCalendar() != null)
			return true;
		if (tabs != null)
			for (int i = 0; i < tabs.getTabCount(); i++)
				if (SwingUtilities.isDescendingFrom(this, tabs.getComponentAt(i)))
					tabs.setSelectedIndex(i);
		if (scroll != null && SwingUtilities.isDescendingFrom(this, scroll))
			scrollRectToVisible(new Rectangle(getSize()));
		JOptionPane.showMessageDialog(this, fieldName + ": " + LocaleUtils.getText("Invalid_Date"),
			LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), JOptionPane.ERROR_MESSAGE);
		if (focus)
			text.requestFocusInWindow();
		return false;
	}

	private String format(Date date)
	{
		return (timeVisible ? LocaleUtils.getDateTimeFormat() : LocaleUtils.getDateFormat()).format(date);
	}

	/** Parses s as a whole in the date-time, date or short date format; null when none fits */
	private static Date parse(String s)
	{
		DateFormat[] formats = { LocaleUtils.getDateTimeFormat(), LocaleUtils.getDateFormat(),
			DateFormat.getDateInstance(DateFormat.SHORT) };
		for (DateFormat f : formats)
		{
			f.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = f.parse(s, position);
			if (date != null && position.getIndex() == s.length())
				return date;
		}
		return null;
	}
}
