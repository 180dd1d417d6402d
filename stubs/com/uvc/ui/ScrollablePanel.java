// Stands in for the UVC framework's scrollable panel (com.uvc.ui.ScrollablePanel).
package com.uvc.ui;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/** A panel for a scroll pane's viewport: it fills a larger viewport */
public class ScrollablePanel extends JPanel implements Scrollable
{
	public ScrollablePanel(boolean tracksWidth)
	{
	}

	@Override
	public Dimension getPreferredScrollableViewportSize()
	{
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction)
	{
		return 16;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction)
	{
		return orientation == SwingConstants.VERTICAL ? visible.height : visible.width;
	}

	@Override
	public boolean getScrollableTracksViewportWidth()
	{
		return getParent() instanceof JViewport && getParent().getWidth() > getPreferredSize().width;
	}

	@Override
	public boolean getScrollableTracksViewportHeight()
	{
		return getParent() instanceof JViewport && getParent().getHeight() > getPreferredSize().height;
	}
}
