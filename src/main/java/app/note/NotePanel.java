/*
 * Shows one note record as a header of caption and value labels, a rich text pane for the note
 * body, and an attachment table below it in a NoteSplitPane. showNote swaps in a note: it first
 * offers to save pending edits, then loads the text with the document listener detached, so
 * loading never enables the save button, and reattaches the listener later on the event queue.
 * Edits enable the save button, and saving passes the text to the owning NoteModulePanel through
 * saveNoteBody. Attachments of each note are kept in attachmentCache, keyed by the NoteRecord and
 * filled by NoteSplitPane when the attachment table changes; cached image attachments are appended
 * to the text as embedded images.
 */
package app.note;

import model.NoteSettings;
import plugin.attachment.AttachmentItem;
import plugin.attachment.AttachmentPanel;
import model.records.NoteRecord;

import com.uvc.core.AbstractApplication;
import com.uvc.ui.ActionFactory;
import com.uvc.gui.ContentPanel;
import com.uvc.ui.LabelStyle;
import com.uvc.ui.LocalizedLabel;
import com.uvc.gui.LocalizedToolBar;
import com.uvc.ui.RichTextPane;
import com.uvc.gui.StyledButton;
import com.uvc.gui.StyledScrollPane;
import com.uvc.gui.html.EmbeddedImage;
import com.uvc.gui.html.NoteEditorKit;
import com.uvc.gui.image.ImageUtils;
import com.uvc.gui.panels.BorderedPanel;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.table.TableSettings;
import com.uvc.utils.DateUtils;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class NotePanel extends JPanel implements ActionListener, DocumentListener
{
	/**
	 * Set by setNoteSettings and null until then; saveNote and NoteSplitPane's divider storage
	 * both read it, so setNoteSettings must run first.
	 */
	NoteSettings noteSettings;

	private final NoteModulePanel owner;	

	/**
	 * Installed on noteText by setNoteSettings; holds the images embedded in the shown note and
	 * the attachments cached for it. showNote and insertAttachmentImages only add images while
	 * this kit is the pane's active editor kit.
	 */
	NoteEditorKit htmlKit = new NoteEditorKit();

	private JPanel headerPanel;
	final AttachmentPanel attachmentPanel;
	private JSplitPane splitPane;
	private JLabel summaryLabel;
	private JLabel dateLabel, dateValue, contactsLabel, contactsValue, summaryValue, typeLabel, typeValue, createdLabel, createdDateValue;
	private JButton saveButton;
	private JScrollPane textScroll;
	private JToolBar toolBar;
	private JPanel mainPanel;

	JTextPane noteText;

	/**
	 * Lower half of the split pane; NoteSplitPane toggles its visibility and only stores the
	 * divider position while it is visible.
	 */
	JPanel attachmentArea;
	private final LocalizedToolBar attachmentToolBar;

	private JLabel modifiedLabel, modifiedDateValue;


	/**
	 * currentNote is the note on display; lastNote is the note whose attachment table change
	 * NoteSplitPane handled last, which limits the image reload to once per note.
	 */
	NoteRecord currentNote, lastNote;
	/**
	 * While true, document edits never enable the save button; showNote replaces it for each note.
	 */
	boolean readOnly = true;

	//style for icons shown in the note text
	private final Style noteStyle;

	//cache of the attachments of each note
	HashMap attachmentCache = new HashMap();

	private final AbstractApplication app;

	/**
	 * Guards ensureToolbar so the formatting buttons are added only once.
	 */
	private boolean panelBuilt = false;

	public NotePanel(NoteModulePanel master, AbstractApplication appInst)
	{
		// Must come first: it creates every component that the rest of the constructor configures.
		buildLayout();

		textScroll.setBackground(Color.white);

		owner = master;
		app = appInst;

		((LocalizedLabel)summaryLabel).setLocalizedText("Resources/Note/LocaleInfo", "Summary:");
		((LocalizedLabel)contactsLabel).setLocalizedText("Resources/MainPackage/LocaleInfo", "Linked_Contacts:");
		((LocalizedLabel)dateLabel).setLocalizedText("Resources/Note/LocaleInfo", "Note_Date:");
		((LocalizedLabel)typeLabel).setLocalizedText("Resources/Note/LocaleInfo", "Note_Type:");
		((LocalizedLabel)createdLabel).setLocalizedText("Resources/Note/LocaleInfo", "Created_Date:");
		((LocalizedLabel)modifiedLabel).setLocalizedText("Resources/Note/LocaleInfo", "Last_Modified_Date:");

		// The action command "UpdateAction" reaches actionPerformed through this panel as
		// listener; the button stays disabled until the text is edited.
		saveButton.setAction(ActionFactory.createAction("Resources/Note/LocaleInfo", "Save_Changes", "UpdateAction", this));
		saveButton.setEnabled(false);
		((LocalizedToolBar)toolBar).setLocalizedTitle("Resources/Note/LocaleInfo", "Text_Toolbar");
		
		saveButton.setMnemonic(LocaleUtils.getMnemonic("UpdateAction", ".MNEMONIC"));

		noteText.setBackground(Color.white);
		((RichTextPane)noteText).setApplication(appInst);

		//hide the attachment panel until reading a note with attachments
		attachmentArea.setVisible(false);

		attachmentPanel = new AttachmentPanel(3, false, appInst);
		attachmentArea.add(attachmentPanel, BorderLayout.CENTER);

		// The attachment table starts read-only with editing off; this panel only displays
		// attachments.
		attachmentPanel.setEditingEnabled(false, false);

		//make table read-only
		attachmentPanel.setReadOnly(true, null);

		attachmentPanel.setTableSettings(new TableSettings(true, false, false, false, null));
		
		// The cast holds because buildLayout creates splitPane as a NoteSplitPane; its table
		// callback is what fills attachmentCache.
		attachmentPanel.setTableListener((NoteSplitPane)splitPane);

		//add attachment panel toolbars
		attachmentToolBar = attachmentPanel.createToolBar(false, true, true);
		attachmentToolBar.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		attachmentArea.add(attachmentToolBar, BorderLayout.NORTH);

		noteStyle = StyleContext.getDefaultStyleContext().addStyle("NotePanelIconStyle", null);
	}

	void setNoteSettings(NoteSettings value)
	{
		noteSettings = value;
		// Once the kit is installed, the editor-kit checks in showNote and insertAttachmentImages
		// pass and attachment images can be shown.
		htmlKit.initialize(null, this, app.getThreadPool(), false, app.isSandboxRestricted());

		noteText.setEditorKit(htmlKit);
		((RichTextPane)noteText).setSpellCheck(app.getSpellCheck());
	}

	/**
	 * Drops every cached attachment list, empties the table and clears the text; the save button
	 * state is left as it is.
	 */
	void reset()
	{
		attachmentCache.clear();
		attachmentPanel.clear();
		((RichTextPane)noteText).clearContent(); 
	}

	void clearAttachmentCache()
	{
		attachmentCache.clear();
	}

	void setFontSize(int size)
	{
		//nothing to do
	}

	//add the formatting buttons to the note toolbar

	void addToolbarButtons()
	{
		// Paragraph buttons come first, then a 10 pixel gap, then the font buttons; each element
		// is cast to JComponent.
		List components;

		//paragraph buttons
		components = ((RichTextPane)noteText).getParagraphButtons(true, true);
		for (Iterator i = components.iterator(); i.hasNext();)
		{
			toolBar.add((JComponent)i.next());
		}

		toolBar.add(Box.createHorizontalStrut(10));

		//font buttons
		components = ((RichTextPane)noteText).getFontButtons(true, true);
		for (Iterator i = components.iterator(); i.hasNext();)
		{
			toolBar.add((JComponent)i.next());
		}
	}


	/**
	 * Stores the divider location when the local preferences change
	 */
	public void onPreferencesChanged(UserPreferenceDataInterface.StoreType type)
	{
		// Only a change of the local store saves the divider; other store types are ignored.
		if (type == UserPreferenceDataInterface.StoreType.LOCALSTORE)
			((NoteSplitPane)splitPane).saveDividerLocation();
	}

	public void ensureToolbar()
	{
		// The first call adds the toolbar buttons and later calls do nothing.
		if (!panelBuilt)
		{
			panelBuilt = true;

			addToolbarButtons();
		}
	}

	void confirmDiscardChanges()
	{
		// An enabled save button is the only marker of unsaved edits, so nothing is asked when it
		// is disabled.
		if (saveButton.isEnabled())
		{
			if (JOptionPane.showConfirmDialog(owner, LocaleUtils.getString("Resources/Note/LocaleInfo", "NoteFormModifiedWarning"), 
					LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{
				saveNote();
			}

			// Disabled on either answer; after a No, the edits are lost when the next note
			// replaces the text.
			saveButton.setEnabled(false);
		}
	}

	void showNote(NoteRecord note, boolean readOnly)
	{
		// Must run before currentNote changes, because saving goes through the owner and concerns
		// the note still on display.
		confirmDiscardChanges();

		currentNote = note;
		this.readOnly = readOnly;

		//clear the cached images
		htmlKit.clearImages();

		//use the images cached for this note
		if (note != null)
		{
			// Null when the note has no cached attachments; NoteSplitPane checks for that null
			// before it reloads the note to show images.
			htmlKit.cachedAttachments = (AttachmentItem[]) attachmentCache.get(note);
		}
		  
		// Detached so that clearing and loading the text fire no document events that would enable
		// the save button.
		noteText.getDocument().removeDocumentListener(this);

		try
		{
			//clear the text
			noteText.getDocument().remove(0, noteText.getDocument().getLength());
			noteText.setEditable(!readOnly);
			//load the note text
			((RichTextPane)noteText).setContent((note != null ? note.text : null), null, htmlKit);
			// Images are appended only when attachments were already cached; on a first view they
			// come from the reload that NoteSplitPane triggers.
			if (note != null && htmlKit.cachedAttachments != null) insertAttachmentImages(htmlKit.cachedAttachments);
		}
		catch (Throwable t)
		{
			UVCLogger.log(t, null, true);
		}

		noteText.setCaretPosition(((RichTextPane)noteText).getCaretStart());

		saveButton.setEnabled(false);

		// Runs after the events already queued during loading, so the listener returns only once
		// loading is done, and the button is disabled once more.
		SwingUtilities.invokeLater(() -> {
			//enable update button when note text changes
			noteText.getDocument().addDocumentListener(NotePanel.this);

			((RichTextPane)noteText).setLoading(false);
			saveButton.setEnabled(false);
		});

		//fill in the header fields
		summaryValue.setText((note != null && note.id != 0 ? note.description : ""));
		contactsValue.setText(note == null ? "" : note.getContactNames());
		dateValue.setText((note != null && note.noteDate != null ? DateUtils.formatDate(note.noteDate, null, null, DateUtils.getDateFormat(DateFormat.SHORT), false, false) : ""));
		typeValue.setText((note != null && note.id != 0 ? owner.getNoteTypeName(note.typeCode) : ""));
		createdDateValue.setText((note != null && note.createdDate != null ? DateUtils.formatDate(note.createdDate, null, null, null, true, false) : ""));
		modifiedDateValue.setText((note != null && note.modifiedDate != null ? DateUtils.formatDate(note.modifiedDate, null, null, null, true, false) : ""));

		//hide fields if they are empty
		typeLabel.setVisible(!typeValue.getText().isEmpty());
		typeValue.setVisible(!typeValue.getText().isEmpty());
		contactsLabel.setVisible(!contactsValue.getText().isEmpty());
		contactsValue.setVisible(!contactsValue.getText().isEmpty());

		// The attachment area is shown only for a note with a nonzero id whose flag bit 0x1000 is
		// set; otherwise it is hidden.
		if (note != null && note.id != 0 && ((note.flags & 0x1000) > 0))
		{
			((NoteSplitPane)splitPane).setAttachmentsVisible(true);

			if (noteText.getEditorKit() == htmlKit)
			{
				// Marks that images are expected; NoteSplitPane reads this flag before reloading
				// the note once the attachments arrive.
				htmlKit.expectImages();
			}

			// Cached attachments are set directly; otherwise they are loaded from the note id and
			// owner, and the resulting table change caches them.
			if (attachmentCache.containsKey(note))
			{
				attachmentPanel.setAttachments(note.id, note.ownerCode, 
						(AttachmentItem[])attachmentCache.get(note), true);
			}
			else
			{
				attachmentPanel.loadAttachments(note.id, note.ownerCode, 0, false);
			}
		}
		else
		{
			//hide attachments when loading next note
			((NoteSplitPane)splitPane).setAttachmentsVisible(false);
		}
	}

	//save the edited note text
	private void saveNote()
	{
		//disable the update button until the note is changed again
		saveButton.setEnabled(false);

		// The text is taken within the size limit from noteSettings, so setNoteSettings must have
		// run.
		String noteBody = ((RichTextPane)noteText).getContent(noteSettings.getNoteSizeLimit(3));

		owner.saveNoteBody(noteBody);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Only the save button's action command triggers a save.
		if (e.getActionCommand() == "UpdateAction")
		{
			saveNote();
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		updateSaveButton();
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		updateSaveButton();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		updateSaveButton();
	}

	/**
	 * Only ever enables the button; saveNote, showNote and confirmDiscardChanges are where it is
	 * disabled again.
	 */
	private void updateSaveButton()
	{
		if (!((RichTextPane)noteText).getLoadState().isLoading() && !readOnly)
		{
			//note has been loaded into the display area
			saveButton.setEnabled(true);
		}
	}

	//builds the components and the layout
	private void buildLayout() 
	{
		// The header grid puts captions right-aligned in column 0 and values left-aligned in
		// column 1, in rows 0 to 5: summary, date, contacts, type, created and modified.
		mainPanel = new ContentPanel(true);
		headerPanel = new BorderedPanel(1);
		summaryLabel = new LocalizedLabel(LabelStyle.CAPTION);
		summaryValue = new LocalizedLabel(LabelStyle.VALUE);
		saveButton = new StyledButton();
		dateLabel = new LocalizedLabel(LabelStyle.CAPTION);
		dateValue = new LocalizedLabel(LabelStyle.VALUE);
		contactsLabel = new LocalizedLabel(LabelStyle.CAPTION);
		contactsValue = new LocalizedLabel(LabelStyle.VALUE);
		typeLabel = new LocalizedLabel(LabelStyle.CAPTION);
		typeValue = new LocalizedLabel(LabelStyle.VALUE);
		createdLabel = new LocalizedLabel(LabelStyle.CAPTION);
		createdDateValue = new LocalizedLabel(LabelStyle.VALUE);
		modifiedLabel = new LocalizedLabel(LabelStyle.CAPTION);
		modifiedDateValue = new LocalizedLabel(LabelStyle.VALUE);

		splitPane = new NoteSplitPane(this);
		textScroll = new StyledScrollPane();
		noteText = new RichTextPane();

		attachmentArea = new ContentPanel(true);
		toolBar = new LocalizedToolBar(1);

		setMinimumSize(new Dimension(50, 50));
		setLayout(new BorderLayout());

		mainPanel.setBackground(Color.white);
		mainPanel.setLayout(new BorderLayout());

		// An 8 pixel white margin surrounds a one pixel gray frame.
		headerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.white, 8), BorderFactory.createLineBorder(Color.gray)));
		headerPanel.setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints1.insets = new Insets(4, 5, 0, 0);
		headerPanel.add(summaryLabel, gridBagConstraints1);

		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints2.weightx = 1.0;
		gridBagConstraints2.insets = new Insets(4, 8, 0, 0);
		headerPanel.add(summaryValue, gridBagConstraints2);

		saveButton.setEnabled(false);
		// The save button spans column 1 from row 4 down to the last row and sits in the bottom
		// right corner, beside the created and modified values.
		GridBagConstraints gridBagConstraints3031 = new GridBagConstraints();
		gridBagConstraints3031.gridx = 1;
		gridBagConstraints3031.gridy = 4;
		gridBagConstraints3031.gridheight = GridBagConstraints.REMAINDER;
		gridBagConstraints3031.anchor = GridBagConstraints.LAST_LINE_END;
		gridBagConstraints3031.insets = new Insets(0, 0, 4, 4);
		headerPanel.add(saveButton, gridBagConstraints3031);

		GridBagConstraints gridBagConstraints71 = new GridBagConstraints();
		gridBagConstraints71.gridx = 0;
		gridBagConstraints71.gridy = 1;
		gridBagConstraints71.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints71.insets = new Insets(2, 5, 0, 0);
		headerPanel.add(dateLabel, gridBagConstraints71);

		GridBagConstraints gridBagConstraints81 = new GridBagConstraints();
		gridBagConstraints81.gridx = 1;
		gridBagConstraints81.gridy = 1;
		gridBagConstraints81.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints81.weightx = 1.0;
		gridBagConstraints81.insets = new Insets(2, 8, 0, 0);
		headerPanel.add(dateValue, gridBagConstraints81);

		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 0;
		gridBagConstraints11.gridy = 2;
		gridBagConstraints11.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints11.insets = new Insets(2, 5, 0, 0);
		headerPanel.add(contactsLabel, gridBagConstraints11);

		GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
		gridBagConstraints21.gridx = 1;
		gridBagConstraints21.gridy = 2;
		gridBagConstraints21.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints21.weightx = 1.0;
		gridBagConstraints21.insets = new Insets(2, 8, 0, 0);
		headerPanel.add(contactsValue, gridBagConstraints21);

		GridBagConstraints gridBagConstraints311 = new GridBagConstraints();
		gridBagConstraints311.gridx = 0;
		gridBagConstraints311.gridy = 3;
		gridBagConstraints311.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints311.insets = new Insets(2, 5, 0, 0);
		headerPanel.add(typeLabel, gridBagConstraints311);

		GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
		gridBagConstraints41.gridx = 1;
		gridBagConstraints41.gridy = 3;
		gridBagConstraints41.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints41.weightx = 1.0;
		gridBagConstraints41.insets = new Insets(2, 8, 0, 0);
		headerPanel.add(typeValue, gridBagConstraints41);

		GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
		gridBagConstraints51.gridx = 0;
		gridBagConstraints51.gridy = 4;
		gridBagConstraints51.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints51.insets = new Insets(2, 5, 0, 0);
		headerPanel.add(createdLabel, gridBagConstraints51);

		GridBagConstraints gridBagConstraints61 = new GridBagConstraints();
		gridBagConstraints61.gridx = 1;
		gridBagConstraints61.gridy = 4;
		gridBagConstraints61.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints61.insets = new Insets(2, 8, 0, 0);
		headerPanel.add(createdDateValue, gridBagConstraints61);

		GridBagConstraints gridBagConstraints711 = new GridBagConstraints();
		gridBagConstraints711.gridx = 0;
		gridBagConstraints711.gridy = 5;
		gridBagConstraints711.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints711.insets = new Insets(2, 5, 4, 0);
		headerPanel.add(modifiedLabel, gridBagConstraints711);

		GridBagConstraints gridBagConstraints811 = new GridBagConstraints();
		gridBagConstraints811.gridx = 1;
		gridBagConstraints811.gridy = 5;
		gridBagConstraints811.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints811.insets = new Insets(2, 8, 4, 0);
		headerPanel.add(modifiedDateValue, gridBagConstraints811);

		mainPanel.add(headerPanel, BorderLayout.NORTH);

		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// A weight of 1.0 gives all extra height to the text area, so the attachment area keeps
		// its height when the panel is resized.
		splitPane.setResizeWeight(1.0);
		splitPane.setContinuousLayout(true);

		textScroll.setBorder(BorderFactory.createEmptyBorder(5, 1, 5, 5));
		textScroll.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		textScroll.setPreferredSize(new Dimension(200, 100));

		noteText.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		textScroll.setViewportView(noteText);

		splitPane.setTopComponent(textScroll);

		// Keeps at least 90 pixels for the attachment table and its toolbar.
		attachmentArea.setMinimumSize(new Dimension(0, 90));
		attachmentArea.setLayout(new BorderLayout());

		splitPane.setBottomComponent(attachmentArea);

		mainPanel.add(splitPane, BorderLayout.CENTER);

		add(mainPanel, BorderLayout.CENTER);

		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		add(toolBar, BorderLayout.NORTH);
	}

	/**
	 * Appends the image attachments to the note text.
	 * @param attachments the attachments of the note to inspect
	 */

	void insertAttachmentImages(AttachmentItem[] attachments)
	{
		for (int i = 0; i < attachments.length; i++)
		{
			if (attachments[i].getLocalPath() != null)
			{
				File file = new File(attachments[i].getLocalPath());

				try
				{
					Document doc = noteText.getDocument();
					Dimension size = ImageUtils.getImageSize(file.toURI().toURL());

					if (noteText.getEditorKit() == htmlKit && size != null)
					{
						HTMLDocument htmlDoc = (HTMLDocument)doc;

						//append a line break to ensure that the image is the first in the line
						htmlDoc.insertString(doc.getLength(), "\n", null);
						// The key is the attachment's array index: attachment 2 is registered as
						// "2" and referenced below as "uvcimage:2".
						htmlKit.addImage(Integer.toString(i), new EmbeddedImage(file, size, textScroll));

						//insert the image
						SimpleAttributeSet attr = new SimpleAttributeSet();
						attr.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMG);
						attr.addAttribute(HTML.Attribute.SRC, "uvcimage:" + Integer.toString(i));
						// A single space carries the IMG attributes that the kit renders as the
						// registered image.
						htmlDoc.insertString(doc.getLength(), " ", attr);
					}
				}
				catch (Throwable e)
				{

				}
			}
		}
	}
}
