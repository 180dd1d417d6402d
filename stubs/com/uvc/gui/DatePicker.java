// Stands in for the UVC framework's month calendar panel (com.uvc.gui.DatePicker).
package com.uvc.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/** A month of day buttons; choosing a day sets the calendar and fires an ActionEvent */
public class DatePicker extends JPanel
{
	private final CalendarSource source;
	private final JLabel title = new JLabel("", SwingConstants.CENTER);
	private final JPanel days = new JPanel(new GridLayout(0, 7));
	private Calendar calendar;
	private Calendar month;

	/** source gives the month shown while no date is chosen (null: today) */
	public DatePicker(CalendarSource source)
	{
		super(new BorderLayout());
		this.source = source;
		JButton previous = new JButton("<");
		JButton next = new JButton(">");
		previous.setMargin(new Insets(0, 4, 0, 4));
		next.setMargin(new Insets(0, 4, 0, 4));
		previous.addActionListener(e -> showMonth(-1));
		next.addActionListener(e -> showMonth(1));
		JPanel header = new JPanel(new BorderLayout());
		header.add(previous, BorderLayout.WEST);
		header.add(title, BorderLayout.CENTER);
		header.add(next, BorderLayout.EAST);
		add(header, BorderLayout.NORTH);
		add(days, BorderLayout.CENTER);
		setCalendar(null);
	}

	/** The chosen date, null when none */
	public Calendar getCalendar()
	{
		return calendar == null ? null : (Calendar)calendar.clone();
	}

	public void setCalendar(Calendar value)
	{
		calendar = value == null ? null : (Calendar)value.clone();
		Calendar shown = calendar;
		if (shown == null && source != null)
			shown = source.getDefaultCalendar();
		month = shown == null ? Calendar.getInstance() : (Calendar)shown.clone();
		month.set(Calendar.DAY_OF_MONTH, 1);
		rebuild();
	}

	public void addActionListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
	}

	private void showMonth(int delta)
	{
		month.add(Calendar.MONTH, delta);
		rebuild();
	}

	private void rebuild()
	{
		title.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
		days.removeAll();
		String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
		int first = month.getFirstDayOfWeek();
		for (int i = 0; i < 7; i++)
			days.add(new JLabel(names[(first - 1 + i) % 7 + 1], SwingConstants.CENTER));
		int blanks = (month.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
		for (int i = 0; i < blanks; i++)
			days.add(new JLabel());
		for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++)
		{
			JButton button = new JButton(Integer.toString(day));
			button.setMargin(new Insets(1, 1, 1, 1));
			if (isChosen(day))
				button.setFont(button.getFont().deriveFont(Font.BOLD));
			int chosen = day;
			button.addActionListener(e -> choose(chosen));
			days.add(button);
		}
		while (days.getComponentCount() < 7 * 7)
			days.add(new JLabel());
		revalidate();
		repaint();
	}

	private boolean isChosen(int day)
	{
		return calendar != null && calendar.get(Calendar.YEAR) == month.get(Calendar.YEAR)
			&& calendar.get(Calendar.MONTH) == month.get(Calendar.MONTH) && calendar.get(Calendar.DAY_OF_MONTH) == day;
	}

	/** Sets the chosen day, keeping the time of the previous date (midnight when there was none) */
	private void choose(int day)
	{
		if (calendar == null)
		{
			calendar = Calendar.getInstance();
			calendar.clear();
		}
		calendar.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), day);
		rebuild();
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "DateChosen");
		for (ActionListener l : listenerList.getListeners(ActionListener.class))
			l.actionPerformed(event);
	}
}
