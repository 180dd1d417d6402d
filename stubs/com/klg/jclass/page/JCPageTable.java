// Stands in for the JClass PageLayout table (com.klg.jclass.page.JCPageTable).
package com.klg.jclass.page;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/** A table of text cells (frames), printed into a flow; its header table's rows come first */
public class JCPageTable
{
	/** Column widths in points, shared with the header table */
	private final double[] widths;
	private final JCTableStyle style;
	private final boolean header;
	private final List<JCFrame[]> rows = new ArrayList<>();
	private JCPageTable headers;

	public JCPageTable(JCDocument document, List<JCUnit.Measure> columnWidths, JCTableStyle style)
	{
		this(new double[columnWidths.size()], style, false);
		for (int i = 0; i < widths.length; i++)
			widths[i] = columnWidths.get(i).getAs(JCUnit.POINTS);
	}

	private JCPageTable(double[] widths, JCTableStyle style, boolean header)
	{
		this.widths = widths;
		this.style = style;
		this.header = header;
	}

	/** The table of the header rows, with this table's columns */
	public JCPageTable createHeaders()
	{
		if (headers == null)
			headers = new JCPageTable(widths, style, true);
		return headers;
	}

	/** The frame of a cell; the rows up to row are added when missing */
	public JCFrame getCellFrame(int row, int column)
	{
		while (rows.size() <= row)
		{
			JCFrame[] cells = new JCFrame[widths.length];
			for (int i = 0; i < cells.length; i++)
				cells[i] = new JCFrame(widths[i] - 2 * style.padding);
			rows.add(cells);
		}
		return rows.get(row)[column];
	}

	public List<JCUnit.Measure> getColumnWidths()
	{
		List<JCUnit.Measure> list = new ArrayList<>();
		for (double w : widths)
			list.add(new JCUnit.Measure(JCUnit.POINTS, w));
		return list;
	}

	/** Sets the column widths of this table and of its header table */
	public void setColumnWidths(List<JCUnit.Measure> columnWidths)
	{
		for (int i = 0; i < widths.length && i < columnWidths.size(); i++)
			widths[i] = columnWidths.get(i).getAs(JCUnit.POINTS);
		updateCells();
		if (headers != null)
			headers.updateCells();
	}

	private void updateCells()
	{
		for (JCFrame[] cells : rows)
		{
			for (int i = 0; i < cells.length; i++)
				cells[i].width = widths[i] - 2 * style.padding;
		}
	}

	/** The header rows, then the rows, each a band of the document */
	List<JCDocument.Band> layout()
	{
		List<JCDocument.Band> bands = headers == null ? new ArrayList<>() : headers.layout();
		for (JCFrame[] cells : rows)
			bands.add(new TableRow(cells));
		return bands;
	}

	private class TableRow implements JCDocument.Band
	{
		private final List<List<JCFrame.Row>> cells = new ArrayList<>();
		private final double height;

		TableRow(JCFrame[] frames)
		{
			double h = 0;
			for (JCFrame frame : frames)
			{
				List<JCFrame.Row> lines = frame.layout();
				cells.add(lines);
				h = Math.max(h, lines.stream().mapToDouble(JCFrame.Row::height).sum());
			}
			height = h + 2 * style.padding;
		}

		public double height()
		{
			return height;
		}

		public boolean keepWithNext()
		{
			return header;
		}

		public void paint(Graphics2D g)
		{
			double x = 0;
			for (int i = 0; i < widths.length; i++)
			{
				Rectangle2D cell = new Rectangle2D.Double(x, 0, widths[i], height);
				if (header)
				{
					g.setColor(style.headerBackground);
					g.fill(cell);
				}
				g.setColor(Color.BLACK);
				double y = style.padding;
				for (JCFrame.Row row : cells.get(i))
				{
					g.translate(x + style.padding, y);
					row.paint(g);
					g.translate(-x - style.padding, -y);
					y += row.height();
				}
				g.setColor(style.lineColor);
				g.draw(cell);
				x += widths[i];
			}
		}
	}
}
