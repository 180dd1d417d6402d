package printing;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.uvc.ui.text.HtmlUtils;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

/** A print page whose document is laid out with the JClass page layout classes (printDocument) */
public abstract class PagePrintPanel extends PrintPanel
{
	/** The document begun by beginDocument; prepareDocument returns it */
	protected JCDocument printDocument;

	/**
	 * Begins printDocument on pages of format (null = those of settings). header: the page header (null = the
	 * one of settings); footer: a MessageFormat of the page number {0} (null = "{0}" when pageNumbers, else
	 * none); the styles may be null. A PrinterJob job is named after the panel; flags are not used.
	 */
	protected void beginDocument(Object job, boolean pageNumbers, PageSettings settings, String header, String footer,
		JCTextStyle headerStyle, JCTextStyle footerStyle, PageFormat format, int flags)
	{
		PageFormat page = format != null ? format : settings != null ? settings.toPageFormat() : new PageFormat();
		printDocument = new JCDocument(page);
		String h = header != null ? header : settings != null ? settings.header : null;
		printDocument.setHeader(h == null || h.isEmpty() ? null : h, headerStyle);
		printDocument.setFooter(footer != null ? footer : pageNumbers ? "{0}" : null, footerStyle);
		if (job instanceof PrinterJob)
			((PrinterJob)job).setJobName(getTitle());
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

	/** Prints a text line by line (html: the text is HTML, printed as its plain text), without leading blank lines */
	protected void printText(JCFlow flow, String text, boolean html)
	{
		String s = html ? HtmlUtils.convertHtml(text, false) : text;
		for (String line : s.replaceFirst("^\\s*\\n", "").stripTrailing().split("\r?\n", -1))
		{
			flow.print(line);
			flow.newLine();
		}
	}
}
