// Stands in for the JClass PageLayout table styles (com.klg.jclass.page.JCTableStyle).
package com.klg.jclass.page;

import java.awt.Color;

/** How a table is drawn: its grid lines, the background of its header rows and the padding of its cells */
public class JCTableStyle
{
	public static final JCTableStyle STYLE_1 = new JCTableStyle(Color.GRAY, new Color(0xE4E4E4), 4);

	final Color lineColor;
	final Color headerBackground;
	/** Points between a cell's border and its text */
	final double padding;

	private JCTableStyle(Color lineColor, Color headerBackground, double padding)
	{
		this.lineColor = lineColor;
		this.headerBackground = headerBackground;
		this.padding = padding;
	}
}
