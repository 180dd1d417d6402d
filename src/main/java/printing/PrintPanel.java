package printing;

import com.uvc.module.AbstractPreferencePanel;
import com.uvc.utils.LocaleUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * A page of the print dialog: the subclass chooses what to print, the page setup tab the paper, orientation,
 * margins and page header. The dialog calls doOk(false), then prepareDocument(job, getPageFormat(), flags), and
 * prints or previews the Printable it returns.
 */
public abstract class PrintPanel extends AbstractPreferencePanel
{
	private static final String BUNDLE = "Resources/MainPackage/LocaleInfo";
	private static final String[] PAPERS = {"Letter", "Legal", "A4"};
	/** Width and height in points, in the order of PAPERS */
	private static final double[][] PAPER_SIZES = {{612, 792}, {612, 1008}, {595.28, 841.89}};

	/** Where the page setup is kept, under "<key>.Paper", ".Landscape", ".TopMargin" ... ".Header" */
	protected Properties properties = new Properties();
	/** Whether the print dialog shows this page first */
	public boolean bDefaultPanel;
	/** The page setup tab, made by initPageSetup */
	protected PageSetupPanel pageSetupPanel;
	private String setupKey;

	/** The printable (or pageable) document of the chosen items on pages of format; flags: the dialog's, may be 0 */
	public abstract Object prepareDocument(Object job, PageFormat format, int flags);

	/** A paper, an orientation, margins in inches and the text of the page header */
	public static class PageSettings
	{
		public final String paper;
		public final boolean landscape;
		public final double top;
		public final double bottom;
		public final double left;
		public final double right;
		public final String header;

		public PageSettings(String paper, boolean landscape, double top, double bottom, double left, double right, String header)
		{
			this.paper = paper;
			this.landscape = landscape;
			this.top = top;
			this.bottom = bottom;
			this.left = left;
			this.right = right;
			this.header = header;
		}

		public PageFormat toPageFormat()
		{
			int i = Math.max(0, java.util.Arrays.asList(PAPERS).indexOf(paper));
			double w = PAPER_SIZES[i][0];
			double h = PAPER_SIZES[i][1];
			Paper p = new Paper();
			p.setSize(w, h);
			// the margins are those of the printed page: turned with it when landscape
			if (landscape)
				p.setImageableArea(top * 72, right * 72, w - (top + bottom) * 72, h - (left + right) * 72);
			else
				p.setImageableArea(left * 72, top * 72, w - (left + right) * 72, h - (top + bottom) * 72);
			PageFormat format = new PageFormat();
			format.setPaper(p);
			format.setOrientation(landscape ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
			return format;
		}
	}

	/** The page setup tab */
	public static class PageSetupPanel extends JPanel
	{
		private final JComboBox<String> paper = new JComboBox<>(PAPERS);
		private final JComboBox<String> orientation = new JComboBox<>(new String[] {text("Portrait"), text("Landscape")});
		private final JSpinner[] margins = new JSpinner[4];
		private final JTextField header = new JTextField(20);

		PageSetupPanel(PageSettings settings, boolean showHeader)
		{
			super(new FlowLayout(FlowLayout.LEADING, 15, 15));
			JPanel grid = new JPanel(new GridLayout(0, 2, 8, 4));
			paper.setSelectedItem(settings.paper);
			orientation.setSelectedIndex(settings.landscape ? 1 : 0);
			header.setText(settings.header);
			grid.add(new JLabel(text("Paper:")));
			grid.add(paper);
			grid.add(new JLabel(text("Orientation:")));
			grid.add(orientation);
			String[] keys = {"Top_margin:", "Bottom_margin:", "Left_margin:", "Right_margin:"};
			double[] values = {settings.top, settings.bottom, settings.left, settings.right};
			for (int i = 0; i < 4; i++)
			{
				margins[i] = new JSpinner(new SpinnerNumberModel(values[i], 0, 3, 0.05));
				grid.add(new JLabel(text(keys[i])));
				grid.add(margins[i]);
			}
			if (showHeader)
			{
				grid.add(new JLabel(text("Header:")));
				grid.add(header);
			}
			add(grid);
		}

		public PageSettings getPageSettings()
		{
			return new PageSettings((String)paper.getSelectedItem(), orientation.getSelectedIndex() == 1, margin(0), margin(1),
				margin(2), margin(3), header.getText());
		}

		private double margin(int i)
		{
			return ((Number)margins[i].getValue()).doubleValue();
		}
	}

	private static String text(String key)
	{
		return LocaleUtils.getString(BUNDLE, key);
	}

	/**
	 * Makes the page setup tab from the settings kept under key, or the given defaults (margins in inches);
	 * showHeader offers the page header text for editing
	 */
	protected void initPageSetup(String key, boolean showHeader, String header, String paper, boolean landscape, double top,
		double bottom, double left, double right)
	{
		setupKey = key;
		pageSetupPanel = new PageSetupPanel(new PageSettings(properties.getProperty(key + ".Paper", paper),
			Boolean.parseBoolean(properties.getProperty(key + ".Landscape", String.valueOf(landscape))),
			number(key + ".TopMargin", top), number(key + ".BottomMargin", bottom), number(key + ".LeftMargin", left),
			number(key + ".RightMargin", right), properties.getProperty(key + ".Header", header)), showHeader);
	}

	private double number(String key, double value)
	{
		try
		{
			return Double.parseDouble(properties.getProperty(key, String.valueOf(value)));
		}
		catch (NumberFormatException e)
		{
			return value;
		}
	}

	/** Keeps the page setup in properties */
	protected void savePageSetup()
	{
		if (pageSetupPanel == null)
			return;
		PageSettings s = pageSetupPanel.getPageSettings();
		properties.setProperty(setupKey + ".Paper", s.paper);
		properties.setProperty(setupKey + ".Landscape", String.valueOf(s.landscape));
		properties.setProperty(setupKey + ".TopMargin", String.valueOf(s.top));
		properties.setProperty(setupKey + ".BottomMargin", String.valueOf(s.bottom));
		properties.setProperty(setupKey + ".LeftMargin", String.valueOf(s.left));
		properties.setProperty(setupKey + ".RightMargin", String.valueOf(s.right));
		properties.setProperty(setupKey + ".Header", s.header);
	}

	/** The page of the page setup tab (a default Letter page before initPageSetup) */
	public PageFormat getPageFormat()
	{
		return pageSetupPanel == null ? new PageFormat() : pageSetupPanel.getPageSettings().toPageFormat();
	}

	/** The page header text of the page setup (printed as {1} by MultiPagePrintable) */
	public String getPageTitle()
	{
		return pageSetupPanel == null ? "" : pageSetupPanel.getPageSettings().header;
	}
}
