// Stands in for the UVC framework's rich text pane (com.uvc.ui.RichTextPane, also named com.uvc.gui.RichTextPane and com.uvc.ui.RichTextEditor).
package com.uvc.ui;

import com.uvc.core.AbstractApplication;
import com.uvc.gui.html.NoteEditorKit;
import com.uvc.print.PrintTextPane;
import com.uvc.print.TextPanePrintable;
import com.uvc.ui.text.HtmlUtils;
import com.uvc.ui.text.TextFilter;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.awt.print.Printable;
import java.beans.PropertyChangeListener;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * The rich text pane of the notes: an HTML editor (a NoteEditorKit) with its edit and format menus and toolbar
 * buttons, the note text's load state and modified flag, and plain text printing.
 */
public class RichTextPane extends JTextPane
{
	/** Whether content is being loaded: document changes meanwhile are not edits */
	public static class LoadState
	{
		private volatile boolean loading;

		public boolean isLoading()
		{
			return loading;
		}
	}

	private final LoadState loadState = new LoadState();
	private boolean modified;
	private Font htmlFont;
	private Font plainFont;
	private Window parentWindow;
	private final List<Action> actions = new ArrayList<>();
	private final List<JComponent> toolbarComponents = new ArrayList<>();

	private final DocumentListener editListener = new DocumentListener()
	{
		public void insertUpdate(DocumentEvent e)
		{
			edited();
		}

		public void removeUpdate(DocumentEvent e)
		{
			edited();
		}

		public void changedUpdate(DocumentEvent e)
		{
			edited();
		}
	};

	private final PropertyChangeListener documentWatcher = e -> {
		if (e.getOldValue() != null)
			((Document)e.getOldValue()).removeDocumentListener(editListener);
		if (e.getNewValue() != null)
			((Document)e.getNewValue()).addDocumentListener(editListener);
	};

	public RichTextPane()
	{
		setEditorKit(new NoteEditorKit());
		getDocument().addDocumentListener(editListener);
		addPropertyChangeListener("document", documentWatcher);
	}

	private void edited()
	{
		if (!loadState.loading)
			modified = true;
	}

	public void setApplication(AbstractApplication application)
	{
	}

	/** The spell checker service (none in this stand-in) */
	public void setSpellCheck(Object spellCheck)
	{
	}

	/** The font families of HTML notes and of plain text notes, for the content set from now on */
	public void setFonts(Font htmlFont, Font plainFont)
	{
		this.htmlFont = htmlFont;
		this.plainFont = plainFont;
	}

	/** The window and root pane the pane's dialogs belong to */
	public void setParents(Window parentWindow, JRootPane glassPaneParent)
	{
		this.parentWindow = parentWindow;
	}

	public void clearContent()
	{
		setContent("", null, null);
	}

	public void setContent(String text)
	{
		setContent(text, null, null);
	}

	/**
	 * Shows a note text in a new document of kit (null = the current kit): HTML when it has an html or body tag,
	 * RTF as its plain text, anything else as plain text. style: CSS rules for the document, may be null.
	 */
	public void setContent(String text, String style, NoteEditorKit kit)
	{
		loadState.loading = true;
		try
		{
			if (kit != null && getEditorKit() != kit)
				setEditorKit(kit);
			HTMLEditorKit htmlKit = (HTMLEditorKit)getEditorKit();
			HTMLDocument doc = (HTMLDocument)htmlKit.createDefaultDocument();
			String s = text == null ? "" : text;
			boolean html = HtmlUtils.indexOfTag(s, 0, false, false, new HTML.Tag[] {HTML.Tag.HTML, HTML.Tag.BODY}) >= 0;
			if (!html && s.startsWith("{\\rtf"))
				s = TextConverter.convertRtf(s, null);
			Font font = html ? htmlFont : plainFont;
			if (font != null)
				doc.getStyleSheet().addStyleSheet(NoteEditorKit.rule("body { font-family: " + font.getFamily() + " }"));
			if (style != null && !style.isEmpty())
				doc.getStyleSheet().addRule(style);
			if (html)
				htmlKit.read(new StringReader(s), doc, 0);
			else
				doc.insertString(0, s, null);
			setDocument(doc);
		}
		catch (Exception e)
		{
			UVCLogger.log(e, "RichTextPane: " + e, false);
		}
		finally
		{
			modified = false;
			// The new document's style updates reach the listeners later (queued): they are no edits either
			SwingUtilities.invokeLater(() -> loadState.loading = false);
		}
	}

	/**
	 * The document as HTML; when longer than sizeLimit (> 0), the HTML of the longest start of it that fits. The
	 * edits so far are taken with it: isContentModified() is false until the next edit.
	 */
	public String getContent(int sizeLimit)
	{
		modified = false;
		Document doc = getDocument();
		String html = write(doc, doc.getLength());
		if (sizeLimit <= 0 || html.length() <= sizeLimit)
			return html;
		// the longest start of the text whose HTML fits
		int fits = 0;
		int tooLong = doc.getLength();
		while (tooLong - fits > 1)
		{
			int middle = (fits + tooLong) / 2;
			if (write(doc, middle).length() <= sizeLimit)
				fits = middle;
			else
				tooLong = middle;
		}
		return write(doc, fits);
	}

	/** The HTML of the first length characters, without the images the kit only shows (uvcimage:) */
	private String write(Document doc, int length)
	{
		StringWriter out = new StringWriter();
		try
		{
			getEditorKit().write(out, doc, 0, length);
		}
		catch (Exception e)
		{
			UVCLogger.log(e, "RichTextPane: " + e, false);
		}
		String img = "<img[^>]*src=\"uvcimage:[^>]*>";
		return out.toString().replaceAll("<p[^>]*>\\s*" + img + "\\s*</p>|" + img, "");
	}

	/** The first caret position of the text (after the head of an HTML document) */
	public int getCaretStart()
	{
		return HtmlUtils.getBodyStart(getDocument());
	}

	public void setLoading(boolean loading)
	{
		loadState.loading = loading;
	}

	public LoadState getLoadState()
	{
		return loadState;
	}

	public void setModified(boolean modified)
	{
		this.modified = modified;
	}

	/** Whether the text was edited since setContent or setModified(false) */
	public boolean isContentModified()
	{
		return modified;
	}

	/** The text of the whole document (the callers pass selectedOnly false), without an HTML head */
	public String getText(boolean selectedOnly)
	{
		Document doc = getDocument();
		int start = HtmlUtils.getBodyStart(doc);
		try
		{
			return doc.getText(start, doc.getLength() - start);
		}
		catch (BadLocationException e)
		{
			return "";
		}
	}

	/** A printable of a plain text followed by the pictures of filter (may be null); see TextPanePrintable */
	public Printable createPrintable(TextFilter filter, String text, boolean fitWidth)
	{
		PrintTextPane pane = new PrintTextPane();
		pane.setFont(plainFont != null ? plainFont : getFont());
		StyledDocument doc = pane.getStyledDocument();
		try
		{
			doc.insertString(0, text == null ? "" : text, null);
			if (filter != null)
			{
				for (BufferedImage image : filter.images)
				{
					SimpleAttributeSet picture = new SimpleAttributeSet();
					// at most 6 inches wide, so that fitting the width does not shrink the text
					StyleConstants.setIcon(picture, new ImageIcon(image.getWidth() <= 432 ? image
							: image.getScaledInstance(432, -1, Image.SCALE_SMOOTH)));
					doc.insertString(doc.getLength(), "\n", null);
					doc.insertString(doc.getLength(), " ", picture);
				}
			}
		}
		catch (BadLocationException e)
		{
			UVCLogger.log(e, null, false);
		}
		return new TextPanePrintable(pane, fitWidth);
	}

	/** An action named by a Resources/LocaleInfo key that runs target on this pane; edits run only when editable */
	private Action action(String key, boolean edits, ActionListener target)
	{
		Action a = new AbstractAction(LocaleUtils.getText(key))
		{
			public void actionPerformed(ActionEvent e)
			{
				if (!edits || isEditable())
					target.actionPerformed(new ActionEvent(RichTextPane.this, ActionEvent.ACTION_PERFORMED, key));
			}
		};
		a.putValue(Action.SHORT_DESCRIPTION, a.getValue(Action.NAME));
		actions.add(a);
		return a;
	}

	private Action alignAction(String key, int alignment)
	{
		return action(key, true, new StyledEditorKit.AlignmentAction(key, alignment));
	}

	private Action colorAction()
	{
		return action("Text_Color", true, e -> {
			Color c = JColorChooser.showDialog(parentWindow != null ? parentWindow : this, LocaleUtils.getText("Text_Color"),
					getForeground());
			if (c != null)
				new StyledEditorKit.ForegroundAction("Text_Color", c).actionPerformed(e);
		});
	}

	/** A toolbar button for a; text (when not null) replaces the action's name, in the given font */
	private JButton button(Action a, String text, Font font)
	{
		JButton b = new JButton(a);
		if (text != null)
		{
			b.setHideActionText(true);
			b.setText(text);
		}
		if (font != null)
			b.setFont(font);
		b.setFocusable(false);
		toolbarComponents.add(b);
		return b;
	}

	/** Bold, italic and underline buttons (the callers pass styles true) and a font size box (sizes) */
	public List<JComponent> getFontButtons(boolean styles, boolean sizes)
	{
		List<JComponent> list = new ArrayList<>();
		Font f = getFont();
		list.add(button(action("Bold", true, new StyledEditorKit.BoldAction()), "B", f.deriveFont(Font.BOLD)));
		list.add(button(action("Italic", true, new StyledEditorKit.ItalicAction()), "I", f.deriveFont(Font.ITALIC)));
		list.add(button(action("Underline", true, new StyledEditorKit.UnderlineAction()), "U",
				f.deriveFont(Map.of(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON))));
		if (sizes)
		{
			JComboBox<Integer> combo = new JComboBox<>(new Integer[] {8, 10, 12, 14, 18, 24, 36});
			combo.setSelectedItem(12);
			combo.setFocusable(false);
			combo.setMaximumSize(combo.getPreferredSize());
			combo.setToolTipText(LocaleUtils.getText("Font_Size"));
			combo.addActionListener(e -> {
				if (isEditable())
					new StyledEditorKit.FontSizeAction("Font_Size", (Integer)combo.getSelectedItem())
							.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Font_Size"));
			});
			toolbarComponents.add(combo);
			list.add(combo);
		}
		return list;
	}

	/** Left, center and right alignment buttons (the callers pass alignment true) and a justify button (justify) */
	public List<JComponent> getParagraphButtons(boolean alignment, boolean justify)
	{
		List<JComponent> list = new ArrayList<>();
		list.add(button(alignAction("Align_Left", StyleConstants.ALIGN_LEFT), null, null));
		list.add(button(alignAction("Align_Center", StyleConstants.ALIGN_CENTER), null, null));
		list.add(button(alignAction("Align_Right", StyleConstants.ALIGN_RIGHT), null, null));
		if (justify)
			list.add(button(alignAction("Justify", StyleConstants.ALIGN_JUSTIFIED), null, null));
		return list;
	}

	/** The style buttons for a window's toolbar (the one caller passes font true, paragraph false) */
	public List<JComponent> getToolbarComponents(boolean font, boolean paragraph)
	{
		return getFontButtons(true, false);
	}

	public JMenu getEditMenu()
	{
		JMenu menu = new JMenu(LocaleUtils.getText("Edit"));
		menu.add(action("Cut", true, e -> cut()));
		menu.add(action("Copy", false, e -> copy()));
		menu.add(action("Paste", true, e -> paste()));
		menu.addSeparator();
		menu.add(action("Select_All", false, e -> selectAll()));
		return menu;
	}

	/**
	 * Bold/italic/underline, alignment and text colour (the one caller asks for all three), with Ctrl key
	 * accelerators when accelerators
	 */
	public JMenu getFormatMenu(boolean styles, boolean alignment, boolean accelerators, boolean color)
	{
		JMenu menu = new JMenu(LocaleUtils.getText("Format"));
		addItem(menu, action("Bold", true, new StyledEditorKit.BoldAction()), accelerators ? KeyEvent.VK_B : 0);
		addItem(menu, action("Italic", true, new StyledEditorKit.ItalicAction()), accelerators ? KeyEvent.VK_I : 0);
		addItem(menu, action("Underline", true, new StyledEditorKit.UnderlineAction()), accelerators ? KeyEvent.VK_U : 0);
		menu.addSeparator();
		addItem(menu, alignAction("Align_Left", StyleConstants.ALIGN_LEFT), accelerators ? KeyEvent.VK_L : 0);
		addItem(menu, alignAction("Align_Center", StyleConstants.ALIGN_CENTER), accelerators ? KeyEvent.VK_E : 0);
		addItem(menu, alignAction("Align_Right", StyleConstants.ALIGN_RIGHT), accelerators ? KeyEvent.VK_R : 0);
		menu.addSeparator();
		addItem(menu, colorAction(), 0);
		return menu;
	}

	private void addItem(JMenu menu, Action a, int key)
	{
		JMenuItem item = menu.add(a);
		if (key != 0)
			item.setAccelerator(KeyStroke.getKeyStroke(key, InputEvent.CTRL_DOWN_MASK));
	}

	/** Enables the actions of the menus and buttons made by this pane */
	public void setActionsEnabled(boolean enabled)
	{
		for (Action a : actions)
			a.setEnabled(enabled);
	}

	/** Enables the toolbar components made by this pane */
	public void setToolbarEnabled(boolean enabled)
	{
		for (JComponent c : toolbarComponents)
			c.setEnabled(enabled);
	}

	/** Releases the pane's listeners, actions and images */
	public void dispose()
	{
		removePropertyChangeListener("document", documentWatcher);
		getDocument().removeDocumentListener(editListener);
		actions.clear();
		toolbarComponents.clear();
		EditorKit kit = getEditorKit();
		if (kit instanceof NoteEditorKit)
			((NoteEditorKit)kit).clearImages();
	}
}
