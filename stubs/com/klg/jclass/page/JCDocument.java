// Stands in for the JClass PageLayout document (com.klg.jclass.page.JCDocument).
package com.klg.jclass.page;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

/**
 * A document printed on pages of one format. Its flows print text and tables into its body; the pages are laid
 * out when they are first asked for, breaking between lines and table rows.
 */
public class JCDocument implements Printable, Pageable
{
	/** A part of the document laid out whole: a line of text or a table row; paints with its top left at 0,0 */
	interface Band
	{
		double height();

		void paint(Graphics2D g);

		/** Whether the band goes to a new page when the next band does not fit below it */
		default boolean keepWithNext()
		{
			return false;
		}
	}

	/** The part [from, to) of a band, at y on the page body */
	private record Placed(Band band, double y, double from, double to)
	{
	}

	private final PageFormat format;
	final JCFrame body;
	private String header;
	private List<List<Placed>> pages;

	public JCDocument(PageFormat format)
	{
		this.format = format;
		body = new JCFrame(format.getImageableWidth());
	}

	/** A text printed centered at the top of each page (null = none) */
	public void setHeader(String text)
	{
		header = text;
	}

	private double headerBand()
	{
		return header == null ? 0 : JCTextStyle.NORMAL.font.getSize2D() * 2;
	}

	private List<List<Placed>> pages()
	{
		if (pages != null)
			return pages;
		List<Band> bands = new ArrayList<>();
		for (Object item : body.items)
		{
			if (item == JCFrame.PAGE_BREAK)
				bands.add(null);
			else if (item instanceof JCPageTable)
				bands.addAll(((JCPageTable)item).layout());
			else
				bands.addAll(((JCFrame.Line)item).wrap(body.width));
		}
		pages = new ArrayList<>();
		List<Placed> page = new ArrayList<>();
		pages.add(page);
		double height = format.getImageableHeight() - headerBand();
		double y = 0;
		for (int i = 0; i < bands.size(); i++)
		{
			Band b = bands.get(i);
			double next = b != null && b.keepWithNext() && i + 1 < bands.size() && bands.get(i + 1) != null
				? bands.get(i + 1).height() : 0;
			if (b == null || y > 0 && y + b.height() + next > height)
			{
				if (!page.isEmpty())
					pages.add(page = new ArrayList<>());
				y = 0;
				if (b == null)
					continue;
			}
			// a band taller than a page is cut into page high pieces
			for (double from = 0; from < b.height(); from += height)
			{
				if (from > 0)
					pages.add(page = new ArrayList<>());
				double to = Math.min(b.height(), from + height);
				page.add(new Placed(b, from > 0 ? 0 : y, from, to));
				y = (from > 0 ? 0 : y) + to - from;
			}
		}
		return pages;
	}

	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex)
	{
		if (pageIndex >= pages().size())
			return NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D)g.create();
		g2.translate(format.getImageableX(), format.getImageableY());
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setStroke(new BasicStroke(0.5f));
		g2.setColor(Color.BLACK);
		double top = headerBand();
		if (header != null)
		{
			g2.setFont(JCTextStyle.NORMAL.font);
			g2.drawString(header, (float)(format.getImageableWidth() - g2.getFontMetrics().stringWidth(header)) / 2,
				JCTextStyle.NORMAL.font.getSize2D());
		}
		for (Placed p : pages.get(pageIndex))
		{
			Graphics2D b = (Graphics2D)g2.create();
			b.translate(0, top + p.y);
			if (p.from > 0 || p.to < p.band.height())
			{
				b.clip(new Rectangle2D.Double(-1, 0, format.getImageableWidth() + 2, p.to - p.from));
				b.translate(0, -p.from);
			}
			p.band.paint(b);
			b.dispose();
		}
		g2.dispose();
		return PAGE_EXISTS;
	}

	@Override
	public int getNumberOfPages()
	{
		return pages().size();
	}

	@Override
	public PageFormat getPageFormat(int pageIndex)
	{
		return format;
	}

	@Override
	public Printable getPrintable(int pageIndex)
	{
		return this;
	}
}
