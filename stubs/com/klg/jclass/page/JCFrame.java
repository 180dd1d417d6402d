// Stands in for the JClass PageLayout frame (com.klg.jclass.page.JCFrame).
package com.klg.jclass.page;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A column of text lines of a given width: the body of a document's pages, or a table cell */
public class JCFrame
{
	static final Object PAGE_BREAK = new Object();
	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
	/** A tab, or a word with the spaces after it, or spaces */
	private static final Pattern TOKEN = Pattern.compile("\t|[^\t ]+ *| +");

	/** The content: Lines and, in a document's body, tables (JCPageTable) and PAGE_BREAKs */
	final List<Object> items = new ArrayList<>();
	/** Points */
	double width;
	private Line open;

	JCFrame(double width)
	{
		this.width = width;
	}

	/** Prints text in style after what was printed on the line so far; a '\n' in text starts a new line */
	public void print(JCTextStyle style, String text)
	{
		String[] lines = text.replace("\r", "").split("\n", -1);
		for (int i = 0; i < lines.length; i++)
		{
			if (i > 0)
				newLine(style);
			if (lines[i].isEmpty())
				continue;
			if (open == null)
				items.add(open = new Line(style));
			open.runs.add(new Run(style, lines[i]));
		}
	}

	/** Ends the line; when no text was printed on it, leaves an empty line of the style's height */
	public void newLine(JCTextStyle style)
	{
		if (open == null)
			items.add(new Line(style));
		open = null;
	}

	public JCUnit.Measure getColumnWidth()
	{
		return new JCUnit.Measure(JCUnit.POINTS, width);
	}

	boolean isLineOpen()
	{
		return open != null;
	}

	void add(Object item)
	{
		open = null;
		items.add(item);
	}

	/** The lines wrapped to the frame's width */
	List<Row> layout()
	{
		List<Row> rows = new ArrayList<>();
		for (Object item : items)
		{
			if (item instanceof Line)
				rows.addAll(((Line)item).wrap(width));
		}
		return rows;
	}

	static double width(Run run)
	{
		return run.style.font.getStringBounds(run.text, FRC).getWidth();
	}

	record Run(JCTextStyle style, String text)
	{
	}

	record Piece(double x, Run run)
	{
	}

	static class Line
	{
		final JCTextStyle style;
		final List<Run> runs = new ArrayList<>();

		Line(JCTextStyle style)
		{
			this.style = style;
		}

		/** The line broken into rows of at most width points (a word longer than that gets a row of its own) */
		List<Row> wrap(double width)
		{
			List<Run> tokens = new ArrayList<>();
			for (Run run : runs)
			{
				Matcher m = TOKEN.matcher(run.text);
				while (m.find())
					tokens.add(new Run(run.style, m.group()));
			}
			JCTextStyle first = runs.isEmpty() ? style : runs.get(0).style;
			List<Row> rows = new ArrayList<>();
			Row row = new Row(first);
			rows.add(row);
			double x = 0;
			for (int i = 0; i < tokens.size(); i++)
			{
				Run token = tokens.get(i);
				if (token.text.equals("\t"))
				{
					double segment = 0;
					for (int j = i + 1; j < tokens.size() && !tokens.get(j).text.equals("\t"); j++)
						segment += JCFrame.width(tokens.get(j));
					x = token.style.tabStop(x, segment);
					row.tabbed = true;
					continue;
				}
				double w = JCFrame.width(new Run(token.style, token.text.stripTrailing()));
				if (x + w > width && !row.pieces.isEmpty())
				{
					rows.add(row = new Row(first));
					x = 0;
				}
				row.add(new Piece(x, token), x + w);
				x += JCFrame.width(token);
			}
			for (Row r : rows)
				r.align(first.alignment, width);
			return rows;
		}
	}

	/** A laid out row of text */
	static class Row implements JCDocument.Band
	{
		final List<Piece> pieces = new ArrayList<>();
		private double ascent;
		private double descent;
		private double leading;
		/** Where the text ends (without trailing spaces) */
		private double right;
		boolean tabbed;

		Row(JCTextStyle style)
		{
			measure(style);
		}

		private void measure(JCTextStyle style)
		{
			LineMetrics m = style.font.getLineMetrics("Ag", FRC);
			ascent = Math.max(ascent, m.getAscent());
			descent = Math.max(descent, m.getDescent());
			leading = Math.max(leading, m.getLeading());
		}

		void add(Piece piece, double end)
		{
			pieces.add(piece);
			measure(piece.run.style);
			right = Math.max(right, end);
		}

		/** Moves a row without tabs to the right or center of width */
		void align(int alignment, double width)
		{
			if (tabbed || alignment == JCTextStyle.ALIGN_LEFT)
				return;
			double shift = alignment == JCTextStyle.ALIGN_CENTER ? (width - right) / 2 : width - right;
			pieces.replaceAll(p -> new Piece(p.x + shift, p.run));
		}

		public double height()
		{
			return ascent + descent + leading;
		}

		public void paint(Graphics2D g)
		{
			for (Piece p : pieces)
			{
				g.setFont(p.run.style.font);
				g.drawString(p.run.text, (float)p.x, (float)ascent);
			}
		}
	}
}
