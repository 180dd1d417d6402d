// Stands in for the UVC framework's table settings (com.uvc.table.TableSettings).
package com.uvc.table;

/** How a table is shown */
public class TableSettings
{
	public final boolean showHeader;
	public final boolean showGrid;
	public final boolean sortable;

	public TableSettings(boolean showHeader, boolean showGrid, boolean sortable, boolean editable, Object columnState)
	{
		this.showHeader = showHeader;
		this.showGrid = showGrid;
		this.sortable = sortable;
	}
}
