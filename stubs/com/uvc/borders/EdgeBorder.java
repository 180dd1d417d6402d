// Stands in for the UVC framework's edge border (com.uvc.borders.EdgeBorder).
package com.uvc.borders;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/** A 1-pixel line on the chosen edges (top, bottom), in the given colour or the look and feel's separator colour */
public class EdgeBorder extends AbstractBorder
{
	private final boolean top, bottom;
	private final Color color;

	public EdgeBorder(boolean top, boolean left, boolean bottom, boolean right, Color color)
	{
		this.top = top;
		this.bottom = bottom;
		this.color = color;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		Color line = color != null ? color : UIManager.getColor("Separator.foreground");
		g.setColor(line != null ? line : Color.gray);
		if (top)
			g.drawLine(x, y, x + width - 1, y);
		if (bottom)
			g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets)
	{
		insets.set(top ? 1 : 0, 0, bottom ? 1 : 0, 0);
		return insets;
	}
}
