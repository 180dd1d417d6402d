// Stands in for the UVC framework's split pane that restores its divider (com.uvc.gui.RestorableSplitPane).
package com.uvc.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;

import javax.swing.JSplitPane;
import javax.swing.UIManager;

/** A split pane whose subclass stores and restores the divider; a pending restore runs once it is shown with a size */
public abstract class RestorableSplitPane extends JSplitPane
{
	/** When set, restoreDividerLocation() is called as soon as the pane is showing with a size */
	protected boolean pendingRestore;

	protected RestorableSplitPane()
	{
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(ComponentEvent e)
			{
				restoreIfPending();
			}
		});
		addHierarchyListener(e -> {
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0)
				restoreIfPending();
		});
	}

	protected abstract void restoreDividerLocation();

	/** Restores the divider now when the pane is showing with a size, else once it is */
	public void updateDividerLocation()
	{
		pendingRestore = true;
		restoreIfPending();
	}

	/** The look and feel's divider size */
	public int getDefaultDividerSize()
	{
		int size = UIManager.getInt("SplitPane.dividerSize");
		return size > 0 ? size : 5;
	}

	private void restoreIfPending()
	{
		if (pendingRestore && isShowing() && getWidth() > 0 && getHeight() > 0)
		{
			pendingRestore = false;
			restoreDividerLocation();
		}
	}
}
