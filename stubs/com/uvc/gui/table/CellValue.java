// Stands in for the UVC framework's table cell value (com.uvc.gui.table.CellValue).
package com.uvc.gui.table;

/** A cell's text, style and data (the sort key or the editor's value) */
public class CellValue
{
	public String text;
	public CellStyle style;
	public Object data;

	public CellValue(String text, CellStyle style, Object data)
	{
		this.text = text;
		this.style = style;
		this.data = data;
	}

	@Override
	public String toString()
	{
		return text;
	}
}
