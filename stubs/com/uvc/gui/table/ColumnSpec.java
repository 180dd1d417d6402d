// Stands in for the UVC framework's table column definition (com.uvc.gui.table.ColumnSpec).
package com.uvc.gui.table;

import com.uvc.utils.LocaleUtils;

import javax.swing.Icon;
import javax.swing.table.TableCellEditor;

/** A column: title (bundle key, or the literal title when bundle is null), widths, default visibility, icon, editor */
public class ColumnSpec
{
	public final String bundle;
	public final String key;
	public int width;
	public int minWidth;
	public boolean resizable;
	/** Shown by default */
	public boolean visible;
	/** Header icon (for columns whose title is empty) */
	public Icon icon;
	public final String toolTipKey;
	/** Key of the column's name in menus (View > Headers) */
	public final String menuKey;
	/** SwingConstants alignment of the cells, -1 for the default */
	public int alignment;
	public TableCellEditor editor;

	public ColumnSpec(String bundle, String key, int width, int minWidth, boolean visible)
	{
		this(bundle, key, width, true, minWidth, visible, null, null, key, key, -1);
	}

	public ColumnSpec(String bundle, String key, int width, boolean resizable, int minWidth, boolean visible, Icon icon,
		String toolTipKey, String menuKey, String id, int alignment)
	{
		this.bundle = bundle;
		this.key = key;
		this.width = width;
		this.resizable = resizable;
		this.minWidth = minWidth;
		this.visible = visible;
		this.icon = icon;
		this.toolTipKey = toolTipKey;
		this.menuKey = menuKey;
		this.alignment = alignment;
	}

	private String localize(String k)
	{
		return bundle == null ? k : LocaleUtils.getString(bundle, k);
	}

	/** The localized name for menus */
	public String getMenuTitle()
	{
		return menuKey == null || menuKey.isEmpty() ? toString() : localize(menuKey);
	}

	/** The localized tool tip, null when none */
	public String getToolTip()
	{
		return toolTipKey == null ? null : localize(toolTipKey);
	}

	/** The localized header title */
	@Override
	public String toString()
	{
		return localize(key);
	}
}
