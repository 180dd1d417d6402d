// Stands in for the UVC framework's multi-part printable (com.uvc.print.MultiPagePrintable).
package com.uvc.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;

/**
 * Prints the parts 0, 1, ... of a PrintPageSource one below the other: each part's header pane, then its
 * printable, until two parts in a row have neither. Pages break between lines when a part does not fit (see
 * PrintPageSource.isPageBreak). Each page gets the header and footer, MessageFormats of {0} the page number and
 * {1} the source's title.
 */
public class MultiPagePrintable implements Printable, Pageable
{
	private final PrintPageSource source;
	private final MessageFormat header;
	private final MessageFormat footer;
	private final int headerAlign;
	private final int footerAlign;
	private final PageFormat format;
	private final Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 8);
	/** The height a header or footer line takes from the page body */
	private final double band = 14;
	private List<List<Slice>> pages;

	private record Slice(TextPanePrintable part, double y, double from, double to)
	{
	}

	/**
	 * @param headerAlign, footerAlign SwingConstants.CENTER or RIGHT
	 * @param format the page
	 * @param maxPages not used: all pages are printed
	 */
	public MultiPagePrintable(PrintPageSource source, MessageFormat header, int headerAlign, MessageFormat footer,
			int footerAlign, PageFormat format, int maxPages)
	{
		this.source = source;
		this.header = header;
		this.headerAlign = headerAlign;
		this.footer = footer;
		this.footerAlign = footerAlign;
		this.format = format;
	}

	private List<List<Slice>> paginate()
	{
		if (pages != null)
			return pages;
		pages = new ArrayList<>();
		List<Slice> page = new ArrayList<>();
		pages.add(page);
		double width = format.getImageableWidth();
		double body = format.getImageableHeight() - 2 * band;
		double y = 0;
		for (int part = 0, misses = 0; misses < 2; part++)
		{
			PrintTextPane headerPane = source.getHeaderPane(part, y == 0);
			Printable printable = source.getPrintable(part);
			if (headerPane == null && printable == null)
			{
				misses++;
				continue;
			}
			misses = 0;
			TextPanePrintable[] blocks = {headerPane == null ? null : new TextPanePrintable(headerPane, false),
					(TextPanePrintable)printable};
			for (int b = 0; b < blocks.length; b++)
			{
				TextPanePrintable block = blocks[b];
				if (block == null || block.isEmpty())
					continue;
				double h = block.layout(width);
				if (y > 0 && y + h > body && !source.isPageBreak(part, (int)(body - y)))
				{
					pages.add(page = new ArrayList<>());
					y = 0;
					PrintTextPane again = b == 0 ? source.getHeaderPane(part, true) : null;
					if (again != null)
					{
						// asked again: the header now starts a page
						block = new TextPanePrintable(again, false);
						h = block.layout(width);
					}
				}
				for (double from = 0; from < h;)
				{
					double to = block.nextBreak(from, body - y);
					if (to < 0 && y > 0)
					{
						pages.add(page = new ArrayList<>());
						y = 0;
						continue;
					}
					if (to < 0)
						to = from + body;
					page.add(new Slice(block, y, from, to));
					y += to - from;
					from = to;
					if (from < h)
					{
						pages.add(page = new ArrayList<>());
						y = 0;
					}
				}
			}
		}
		while (pages.size() > 1 && pages.get(pages.size() - 1).isEmpty())
			pages.remove(pages.size() - 1);
		return pages;
	}

	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex)
	{
		List<List<Slice>> all = paginate();
		if (pageIndex >= all.size())
			return NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D)g;
		double top = format.getImageableY() + band;
		for (Slice s : all.get(pageIndex))
			s.part.paintSlice(g2, format.getImageableX(), top + s.y, s.from, s.to);
		Object[] args = {pageIndex + 1, source.getPageTitle()};
		g2.setFont(font);
		g2.setColor(Color.BLACK);
		drawLine(g2, header.format(args), headerAlign, format.getImageableY() + font.getSize2D());
		drawLine(g2, footer.format(args), footerAlign, format.getImageableY() + format.getImageableHeight() - 2);
		return PAGE_EXISTS;
	}

	private void drawLine(Graphics2D g, String text, int align, double baseline)
	{
		double free = format.getImageableWidth() - g.getFontMetrics().stringWidth(text);
		double x = format.getImageableX() + (align == SwingConstants.CENTER ? free / 2 : free);
		g.drawString(text, (float)x, (float)baseline);
	}

	@Override
	public int getNumberOfPages()
	{
		return paginate().size();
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
