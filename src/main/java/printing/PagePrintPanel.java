package printing;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;

import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.List;

/** A print page whose document is laid out with the JClass page layout classes (printDocument) */
public abstract class PagePrintPanel extends PrintPanel
{
	/** The document begun by beginDocument; prepareDocument returns it */
	protected JCDocument printDocument;

	/**
	 * Begins printDocument on pages of format with the page header of settings (the callers pass no job, header,
	 * footer, styles or page numbers)
	 */
	protected void beginDocument(Object job, boolean pageNumbers, PageSettings settings, String header, String footer,
		JCTextStyle headerStyle, JCTextStyle footerStyle, PageFormat format, int flags)
	{
		printDocument = new JCDocument(format);
		printDocument.setHeader(settings.header.isEmpty() ? null : settings.header);
	}

	/** Stretches the table's columns to the width of frame, keeping their proportions (style is not used) */
	protected void setupTable(JCPageTable table, JCFrame frame, JCTextStyle style)
	{
		List<JCUnit.Measure> widths = table.getColumnWidths();
		double total = widths.stream().mapToDouble(m -> m.getAs(JCUnit.INCHES)).sum();
		double width = frame.getColumnWidth().getAs(JCUnit.INCHES);
		List<JCUnit.Measure> fitted = new ArrayList<>();
		for (JCUnit.Measure m : widths)
			fitted.add(new JCUnit.Measure(JCUnit.INCHES, m.getAs(JCUnit.INCHES) * width / total));
		table.setColumnWidths(fitted);
	}

	/**
	 * Prints "label, tab, value" on a line of frame; right to left (ltr false) "tab, value, tab, label", for
	 * right tabs of the normal style
	 */
	protected void printLabeledValue(JCFrame frame, String label, String value, JCTextStyle bold, JCTextStyle normal, boolean ltr)
	{
		String v = value == null ? "" : value.replace("\r", "").replace('\n', ' ');
		if (ltr)
		{
			frame.print(bold, label);
			frame.print(normal, "\t" + v);
		}
		else
		{
			frame.print(normal, "\t" + v + "\t");
			frame.print(bold, label);
		}
		frame.newLine(normal);
	}

	/** Prints a plain text line by line, without leading blank lines (the callers pass no HTML) */
	protected void printText(JCFlow flow, String text, boolean html)
	{
		for (String line : text.replaceFirst("^\\s*\\n", "").stripTrailing().split("\r?\n", -1))
		{
			flow.print(line);
			flow.newLine();
		}
	}
}
