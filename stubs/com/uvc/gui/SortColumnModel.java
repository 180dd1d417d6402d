// Stands in for the UVC framework's sortable table model interface (com.uvc.gui.SortColumnModel).
package com.uvc.gui;

/** A table model that knows the column its rows are sorted by */
public interface SortColumnModel
{
	/** The model index of the sort column (0 by default) */
	int getSortColumn();
}
