// Stands in for the UVC framework's table cell style (com.uvc.gui.table.CellStyle).
package com.uvc.gui.table;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

/** How a cell is drawn; null members fall back to the table's own */
public class CellStyle
{
	public Color background;
	public Color foreground;
	public Icon icon;
	public Font font;
	/** Fill the cell with background (when set) */
	public boolean paintBackground;
	/** Bold text */
	public boolean emphasized;

	public CellStyle(Color background, Icon icon)
	{
		this(background, null, icon, null, true, false);
	}

	public CellStyle(Color background, Color foreground, Icon icon, Font font, boolean paintBackground, boolean emphasized)
	{
		this.background = background;
		this.foreground = foreground;
		this.icon = icon;
		this.font = font;
		this.paintBackground = paintBackground;
		this.emphasized = emphasized;
	}

	public CellStyle(CellStyle other)
	{
		this(other.background, other.foreground, other.icon, other.font, other.paintBackground, other.emphasized);
	}
}
