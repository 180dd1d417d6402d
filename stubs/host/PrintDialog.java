// Stands in for the UVC desktop's print dialog: print pages in tabs, a page preview, and printing to PostScript files.
package host;

import com.uvc.module.PluggablePanelInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.SimpleDoc;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import printing.PrintPanel;

public class PrintDialog extends JDialog
{
	/** A guard against documents that never end */
	private static final int MAX_PAGES = 500;

	private final List<PluggablePanelInterface> panels;
	private final File outFolder;
	private final JTabbedPane tabs = new JTabbedPane();
	/** The page of the chosen print panel's page setup, set by document() */
	private PageFormat format = new PageFormat();

	public PrintDialog(Frame owner, List<PluggablePanelInterface> panels, File outFolder)
	{
		super(owner, UvcDesktop.text("Print"), true);
		this.panels = panels;
		this.outFolder = outFolder;
		for (PluggablePanelInterface panel : panels)
		{
			panel.initialize(this, null);
			tabs.addTab(panel.getTitle(), panel.getPanel());
		}
		JButton preview = new JButton(UvcDesktop.text("Preview"));
		preview.addActionListener(e -> preview());
		JButton print = new JButton(UvcDesktop.text("Print"));
		print.addActionListener(e -> print());
		JButton close = new JButton(UvcDesktop.text("Close"));
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(preview);
		buttons.add(print);
		buttons.add(close);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(print);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
	}

	/** The chosen print panel */
	private PluggablePanelInterface panel()
	{
		return panels.get(tabs.getSelectedIndex());
	}

	/** The document of the chosen print panel on the page of its page setup, null when the panel refused (doOk(false)) */
	private Printable document()
	{
		if (!panel().doOk(false))
			return null;
		format = ((PrintPanel)panel()).getPageFormat();
		return (Printable)((PrintPanel)panel()).prepareDocument(null, format, 0);
	}

	/** Draws the pages of the document into a preview window */
	public void preview()
	{
		Printable doc = document();
		if (doc == null)
			return;
		JPanel pages = new JPanel();
		pages.setLayout(new BoxLayout(pages, BoxLayout.Y_AXIS));
		pages.setBackground(Color.gray);
		try
		{
			for (int i = 0; i < MAX_PAGES; i++)
			{
				BufferedImage image = new BufferedImage((int)Math.ceil(format.getWidth()),
					(int)Math.ceil(format.getHeight()), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.setColor(Color.white);
				g.fillRect(0, 0, image.getWidth(), image.getHeight());
				g.setColor(Color.black);
				int result = doc.print(g, format, i);
				g.dispose();
				if (result == Printable.NO_SUCH_PAGE)
					break;
				JLabel page = new JLabel(new ImageIcon(image));
				page.setBorder(BorderFactory.createLineBorder(Color.darkGray));
				pages.add(Box.createVerticalStrut(10));
				pages.add(page);
			}
		}
		catch (PrinterException e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage(), UvcDesktop.text("Printing failed"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		JDialog window = new JDialog(this, UvcDesktop.text("Print Preview"), false);
		JScrollPane scroll = new JScrollPane(pages);
		scroll.getVerticalScrollBar().setUnitIncrement(20);
		window.getContentPane().add(scroll);
		window.setSize((int)format.getWidth() + 60, 800);
		window.setLocationRelativeTo(this);
		window.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		window.setVisible(true);
	}

	/** Prints the document as PostScript into <outFolder>/<name>-<time>.ps, then closes the dialog */
	private void print()
	{
		Printable doc = document();
		if (doc == null)
			return;
		// the documents are Pageable: their pages keep the format (paper, orientation) of the page setup
		DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PAGEABLE;
		StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(flavor,
			"application/postscript");
		if (factories.length == 0)
		{
			JOptionPane.showMessageDialog(this, "No PostScript print service", UvcDesktop.text("Printing failed"),
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		String name = tabs.getTitleAt(tabs.getSelectedIndex()).replaceAll("[^A-Za-z0-9]+", "_");
		outFolder.mkdirs();
		File file = new File(outFolder, (name.isEmpty() ? "print" : name) + '-'
			+ new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".ps");
		try (OutputStream out = new FileOutputStream(file))
		{
			factories[0].getPrintService(out).createPrintJob().print(new SimpleDoc(doc, flavor, null), new HashPrintRequestAttributeSet());
		}
		catch (IOException | PrintException e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage(), UvcDesktop.text("Printing failed"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		JOptionPane.showMessageDialog(this, UvcDesktop.text("Printed to") + ' ' + file.getPath());
		panel().doOk(true);
		dispose();
	}

	/** The panels of a print request without the empty entries */
	static List<PluggablePanelInterface> present(PluggablePanelInterface[] panels)
	{
		List<PluggablePanelInterface> list = new ArrayList<>();
		if (panels != null)
			for (PluggablePanelInterface panel : panels)
				if (panel != null)
					list.add(panel);
		return list;
	}
}
