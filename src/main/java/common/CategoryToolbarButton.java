/*
 * Splits one toolbar button into two click areas. The main area runs the given action, while the
 * rightmost ARROW_WIDTH pixels, marked by a painted triangle, open a popup of categories instead;
 * a right press anywhere opens the same popup. Each popup item sends a new ActionEvent to listener
 * whose command is commandPrefix followed by the category name. The categories are read from the
 * user preferences at construction and can be replaced later through setCategories.
 */
package common;

import com.uvc.core.AbstractApplication;
import com.uvc.data.CategoryData;
import com.uvc.ui.ToolbarButton;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A toolbar button that runs its action (the category dialog) when clicked, and lists the categories
 * when its arrow part is clicked or on a right click. Choosing a category fires commandPrefix + name.
 */
public class CategoryToolbarButton extends ToolbarButton
{
	private static final int ARROW_WIDTH = 12;

	private final String commandPrefix;
	private final ActionListener listener;
	/**
	 * showCategories reads this once into a local, so a concurrent setCategories cannot swap the
	 * list in the middle of building the popup.
	 */
	private volatile CategoryData[] categories;

	public CategoryToolbarButton(Action action, String commandPrefix, ActionListener listener,
		AbstractApplication application, CategoryData.ViewType viewType)
	{
		this.commandPrefix = commandPrefix;
		this.listener = listener;
		setAction(action);
		setHorizontalAlignment(SwingConstants.LEADING);
		categories = application.getUserPreferenceData().getCategoryData(viewType);

		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				if (isEnabled() && SwingUtilities.isRightMouseButton(e))
					showCategories();
			}
		});
	}

	public void setCategories(CategoryData[] categories)
	{
		this.categories = categories;
	}

	/** A click on the arrow part shows the categories instead of running the action */
	@Override
	protected void fireActionPerformed(ActionEvent e)
	{
		AWTEvent current = EventQueue.getCurrentEvent();

		// The arrow check uses the mouse event now being dispatched. Keyboard activation has no
		// MouseEvent and always runs the action. For a width of 60, clicks at x 48 and above open
		// the popup.
		if (current instanceof MouseEvent && ((MouseEvent)current).getComponent() == this
			&& ((MouseEvent)current).getX() >= getWidth() - ARROW_WIDTH)
			showCategories();
		else
			super.fireActionPerformed(e);
	}

	private void showCategories()
	{
		CategoryData[] list = categories;
		JPopupMenu popup = new JPopupMenu();

		for (int i = 0; list != null && i < list.length; i++)
		{
			String command = commandPrefix + list[i].name;
			JMenuItem item = new JMenuItem(list[i].name, new ColorIcon(list[i].color, 12));
			item.addActionListener(e -> listener.actionPerformed(
				new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command)));
			popup.add(item);
		}

		// A null or empty category list shows no popup at all.
		if (popup.getComponentCount() > 0)
			popup.show(this, 0, getHeight());
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		// The extra width keeps the painted arrow from overlapping the button's text or icon.
		d.width += ARROW_WIDTH;
		return d;
	}

	@Override
	public Dimension getMaximumSize()
	{
		// Holding the maximum at the preferred size stops a toolbar layout from stretching the
		// button.
		return getPreferredSize();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// For a 60 by 24 button this gives x = 50 and y = 11, so the triangle points are (50,11),
		// (57,11) and (53,15).
		int x = getWidth() - ARROW_WIDTH + 2;
		int y = getHeight() / 2 - 1;
		g.setColor(isEnabled() ? getForeground() : Color.gray);
		g.fillPolygon(new int[]{x, x + 7, x + 3}, new int[]{y, y, y + 4}, 3);
	}
}
