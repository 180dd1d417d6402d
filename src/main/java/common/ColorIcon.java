/*
 * Paints a fixed-size square icon filled with one colour, grey when none is given, and outlined in
 * dark grey.
 */
package common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A solid colour square with a dark outline.
 */
public class ColorIcon implements Icon
{
	private final Color color;
	private final int size;

	public ColorIcon(Color color, int size)
	{
		this.color = color == null ? Color.gray : color;
		this.size = size;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		g.setColor(color);
		g.fillRect(x, y, size - 1, size - 1);
		g.setColor(Color.darkGray);
		// drawRect with size - 1 spans x to x + size - 1, so for size 12 the outline exactly
		// covers the 12 by 12 bounds the icon reports.
		g.drawRect(x, y, size - 1, size - 1);
	}

	@Override
	public int getIconWidth()
	{
		return size;
	}

	@Override
	public int getIconHeight()
	{
		return size;
	}
}
