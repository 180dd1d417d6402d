// Stands in for the UVC framework's text pane printable (com.uvc.print.TextPanePrintable).
package com.uvc.print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Utilities;

/**
 * Prints a text pane across pages, breaking pages between lines. The pane is laid out at the page width; with
 * fitWidth, content wider than that (a long word, a picture) is scaled down to fit.
 */
public class TextPanePrintable implements Printable
{
	private final JTextPane pane;
	private final boolean fitWidth;
	private double width = -1;
	private double scale = 1;
	/** The bottoms of the pane's lines, in points, ascending */
	private final List<Double> lineEnds = new ArrayList<>();

	public TextPanePrintable(JTextPane pane, boolean fitWidth)
	{
		this.pane = pane;
		this.fitWidth = fitWidth;
	}

	public boolean isEmpty()
	{
		return pane.getDocument().getLength() == 0;
	}

	/** Lays the pane out at width (points) and returns its height in points */
	public double layout(double width)
	{
		if (width != this.width)
		{
			this.width = width;
			int w = (int)width;
			pane.setSize(w, Short.MAX_VALUE);
			int min = pane.getMinimumSize().width;
			scale = fitWidth && min > w ? width / min : 1;
			if (scale < 1)
			{
				w = min;
				pane.setSize(w, Short.MAX_VALUE);
			}
			pane.setSize(w, pane.getPreferredSize().height);
			lineEnds.clear();
			try
			{
				int len = pane.getDocument().getLength();
				for (int pos = 0; pos <= len;)
				{
					int end = Utilities.getRowEnd(pane, pos);
					Rectangle2D r = pane.modelToView2D(Math.max(end, pos));
					lineEnds.add((r.getY() + r.getHeight()) * scale);
					pos = Math.max(end, pos) + 1;
				}
			}
			catch (BadLocationException e)
			{
				// breaks where the page ends
			}
		}
		return getHeight();
	}

	/** The height of the laid out pane, in points */
	public double getHeight()
	{
		return pane.getHeight() * scale;
	}

	/** The lowest line end in (from, from + max], the height when it is within reach, -1 when no line ends there */
	public double nextBreak(double from, double max)
	{
		if (from + max >= getHeight())
			return getHeight();
		double best = -1;
		for (double end : lineEnds)
		{
			if (end > from && end <= from + max)
				best = end;
		}
		return best;
	}

	/** Paints the band [from, to) of the laid out pane with its top at (x, y) */
	public void paintSlice(Graphics2D g, double x, double y, double from, double to)
	{
		Graphics2D g2 = (Graphics2D)g.create();
		g2.translate(x, y);
		g2.clip(new Rectangle2D.Double(0, 0, width, to - from));
		g2.translate(0, -from);
		g2.scale(scale, scale);
		pane.print(g2);
		g2.dispose();
	}

	@Override
	public int print(Graphics g, PageFormat format, int pageIndex)
	{
		double height = layout(format.getImageableWidth());
		double page = format.getImageableHeight();
		double from = 0;
		double to = 0;
		for (int i = 0; i <= pageIndex; i++)
		{
			if (i > 0 && to >= height)
				return NO_SUCH_PAGE;
			from = to;
			to = nextBreak(from, page);
			if (to < 0)
				to = from + page;
		}
		paintSlice((Graphics2D)g, format.getImageableX(), format.getImageableY(), from, to);
		return PAGE_EXISTS;
	}
}
