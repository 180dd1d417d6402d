package app.note;

import common.CategoryToolbarButton;
import common.CategorySelectionDialog;
import common.ContactLinkDialog;
import common.ContactListPanel;
import model.CustomFieldUtils;
import common.LinkedItem;
import model.NoteSettings;
import common.NotesTextArea;
import model.records.AlertRecord;
import model.records.NoteRecord;
import plugin.attachment.AttachmentItem;
import plugin.attachment.AttachmentPanel;

import com.uvc.core.AbstractApplication;
import com.uvc.core.ApplicationInterface;
import com.uvc.data.CategoryData;
import com.uvc.data.ContactInfoData;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.NoteTypeData;
import com.uvc.data.UserInfoData;
import com.uvc.ui.AppCheckBox;
import com.uvc.ui.AppComboBox;
import com.uvc.ui.AppMenu;
import com.uvc.ui.LocalizedMenuItem;
import com.uvc.ui.MenuSeparator;
import com.uvc.ui.OptionPane;
import com.uvc.ui.AppPanel;
import com.uvc.ui.AppScrollPane;
import com.uvc.ui.AppTextField;
import com.uvc.ui.DateField;
import com.uvc.ui.FlatPanel;
import com.uvc.ui.LimitedDocument;
import com.uvc.gui.ArrayComboBoxModel;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.LocaleAction;
import com.uvc.ui.LocalizedLabel;
import com.uvc.ui.RichTextPane;
import com.uvc.ui.ScrollablePanel;
import com.uvc.gui.BackgroundTask;
import com.uvc.ui.ToolbarButton;
import com.uvc.ui.ToolbarSeparator;
import com.uvc.ui.button.ButtonStyle;
import com.uvc.ui.button.LinkButton;
import com.uvc.gui.html.NoteEditorKit;
import com.uvc.ui.icons.IconLoader;
import com.uvc.ui.render.IconListCellRenderer;
import com.uvc.module.AbstractDetailPanel;
import com.uvc.module.ModuleActionComponentInterface;
import com.uvc.module.ModuleActionComponentLinkInterface;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.module.SaveRunnable;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.WindowMenuInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.SystemUtils;
import com.uvc.utils.UVCLogger;

import window.WindowMenuParent;

import resources.ResourceLocator;

import app.notes.print.NoteListPrintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/***
 * The JPanel that contains the note details.
 */
public class NoteDetailPanel extends AbstractDetailPanel implements ActionListener, DocumentListener {
	/** The locale bundle for interface text */
	private final ResourceBundle noteBundle = ResourceLocator.getBundle("Resources/Note/LocaleInfo");
	/** The locale bundle for interface text */
	final ResourceBundle mainBundle = ResourceLocator.getBundle("Resources/MainPackage/LocaleInfo");
	/** The record for the note being edited */
	final NoteRecord note;
	/** The global pool instance */
	final GlobalPoolInterface globalPool;
	final AlertRecord alert;
	/** Handles forwarding and deleting the note */
	final NoteModulePanel noteListener;
	/** The shared application instance */
	final AbstractApplication application;
	/** The note settings */
	final NoteSettings noteSettings;
	/**  The rich editor kit instance */
	private final NoteEditorKit richEditorKit = new NoteEditorKit();
	/** The users the owner is chosen from */
	final List userList;
	/** The item (an Inbox message) the note is made from */
	LinkedItem linkedItem;
	/** Indicates that the note has been modified */
	boolean modified = false;
	/** The note types */
	NoteTypeData[] noteTypes;
	/** When true, the note is new (not saved yet) */
	boolean newNote = false;
	/** The runnable that will be called after saving */
	SaveRunnable saveRunnable;
	/** The pluggable panels of the note frame */
	PluggablePanelInterface[] pluggablePanels;
	/** The initial contact data associated with the note */
	final ContactInfoData[] initialContacts;
	/** The array of contact links */
	ContactInfoData[] contactLinks;
	/** The class that handles attachments for the note */
	AttachmentPanel attachmentPanel;
	/** The component for editing the notes of the note */
	RichTextPane notesEditor;
	/** The style for the rich text editor */
	private String editorStyle = null;
	/** Used to show contact associations */
	private ContactListPanel contactList;
	/** The users that can own the note */
	UserInfoData[] owners;
	/** When true, the note can't be changed */
	final boolean readOnly;
	/** When true, the page has been initialized */
	private boolean initialized = false;
	/** Utility for managing the custom fields of the module */
	private CustomFieldUtils customFields;
	/** Indicates that the note is loading */
	boolean loading = false;

	// Controls created in the initComponents() method
	private LocalizedMenuItem saveCloseItem, saveItem, deleteItem, printItem, printPreviewItem, forwardItem;
	private LocalizedMenuItem closeItem, linkContactsItem, categoriesItem;
	private ToolbarButton saveCloseButton, saveButton, printButton, deleteButton;
	ToolbarButton attachButton;
	private AppMenu toolsMenu;
	private ToolbarButton contactsButton;

	private ToolbarButton categoriesButton;
	private JButton categoryButton;
	private JLabel categoryLabel;
	private JPanel categoryPanel, spacerPanel;
	private JButton contactButton;
	private JPanel contactPanel;
	private JScrollPane contactScroll;
	JPanel customFieldsPanel;
	private JPanel widthSpacerPanel;
	private JTextField descriptionField;
	private DateField expiryDateField;
	private JLabel ownerLabel, descriptionLabel, noteTypeLabel, expiryDateLabel;
	private JLabel statusLabel, noteDateLabel;
	private JButton linksButton;
	JPanel notesArea, linksPanel;
	private DateField noteDateField;
	private JComboBox hiddenNoteTypeCombo;
	JComboBox noteTypeCombo, ownerCombo;
	private JPanel privatePanel, generalPanel, topPanel, headerPanel;
	private JComboBox statusCombo;
	private JCheckBox privateCheckBox;
	private JScrollPane generalScroll;
	JTabbedPane tabs;

	/**
	 * Creates the panel.
	 * @param note The note
	 * @param userList The users the owner is chosen from
	 * @param noteSettings The note settings
	 * @param noteListener The panel that handles forwarding and deleting
	 * @param noteTypeCode The note type code
	 * @param initialContacts Initial contact data associated with the note
	 * @param categories A list of categories
	 * @param readOnly When true, the note can't be changed
	 * @param application The shared application instance
	 */
	public NoteDetailPanel(NoteRecord note, List userList, NoteSettings noteSettings,
		NoteModulePanel noteListener, int noteTypeCode, ContactInfoData[] initialContacts,
		String categories, boolean readOnly, AbstractApplication application) {
		this.note = note;
		this.userList = userList;
		this.noteSettings = noteSettings;
		this.noteListener = noteListener;
		this.application = application;
		this.initialContacts = initialContacts;
		this.readOnly = readOnly;

		globalPool = this.application.getGlobalPool();
		alert = new AlertRecord(false);

		// An id of 0 marks a note that has never been saved. Only then are the defaults and
		// initial contacts applied, so an existing note keeps its stored values.
		if (this.note.id == 0) {
			this.note.status = this.noteSettings.defaultStatusIndex;
			this.note.categories = categories;
			this.note.typeCode = noteTypeCode;

			// Set the contact links in the note
			if (initialContacts != null)
				this.note.contactLinks = ContactLinkDialog.toLinkString(initialContacts);
		}
	}

	/**
	 * Initialize the notes editor.
	 *
	 * @param parentFrame The parent's frame
	 * @param parentInterface The parent interface
	 */
	@Override
	public void initialize(Window parentFrame, Object parentInterface) {
		// The superclass call runs every time; the rest of the setup runs only once per panel.
		super.initialize(parentFrame, parentInterface);

		if (initialized)
			return;

		initialized = true;
		pluggablePanels = this.application.getPluggablePanels(
			ApplicationInterface.PluggablePanelType.NOTEFRAME);

		attachmentPanel = new AttachmentPanel(3, this.application);

		// Load the owners
		BackgroundTask updater = new UserListLoader(this);

		// Existing notes are loaded in the background
		if (note.id != 0)
			this.application.getThreadPool().invokeInBackground(updater);
		else
			updater.runSwingUpdate();
	}

	/**
	 * Initalize the page.
	 */
	final void setUpPanel() {
		initComponents();
		generalScroll.setBorder(BorderFactory.createEmptyBorder());
		generalScroll.setViewportBorder(BorderFactory.createEmptyBorder());
		tabs.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
		// This listener is added before notesEditor is created, which is why onTabChanged checks
		// for null.
		tabs.addChangeListener((ChangeEvent ce2) -> onTabChanged(ce2));

		// Set the borders of the attachment panel
		attachmentPanel.setPanelBorder(BorderFactory.createEmptyBorder());
		// contactScroll is created as a ContactListPanel in initComponents, so initComponents must
		// run first for this cast to hold.
		contactList = (ContactListPanel)contactScroll;
		notesEditor = new RichTextPane();

		// Initialize the rich text editor kit
		richEditorKit.initialize(null, this,
			application.getThreadPool(), false, application.isSandboxRestricted());

		// Set the rich editor on the notes editor
		notesEditor.setEditorKit(richEditorKit);

		// Set the font size
		float fontSize = noteSettings.fontSizes[noteSettings.fontSizeIndex];
		// fontSizeIndex must be a valid index into fontSizes.
		richEditorKit.setFontSize(fontSize);
		Font f = NoteSettings.getFont(noteSettings.fontName);

		if (f != null) {
			notesEditor.setFonts(f, NoteSettings.getFont(noteSettings.fontName));
		}

		// Set the spell checker
		notesEditor.setSpellCheck(application.getSpellCheck());
		notesEditor.setApplication(application);
		notesEditor.setParents(parentFrame,
			application.getDesktopExtensions().getGlassPaneParent(this));
		attachmentPanel.addDropTarget(this, false);
		attachmentPanel.addDropTarget(notesEditor, true);
		contactButton.setAction(ActionFactory.createPlainAction("Resources/MainPackage/LocaleInfo",
			"Linked_Contacts:", "ContactAction", this));
		categoryPanel.setVisible(false);
		linksPanel.setVisible(false);
		contactPanel.setVisible(false);
		// Added after initComponents replaced the field's document with a LimitedDocument. A
		// listener added to the old document would no longer receive events.
		descriptionField.getDocument().addDocumentListener(this);
		ownerCombo.setActionCommand("OwnerComboAction");
		ownerCombo.addActionListener(this);
		// Must run after notesEditor and attachmentPanel exist, because their menus and toolbar
		// components go into the menu bar and toolbar.
		buildMenusAndToolbars();
		expiryDateField.setPopupEnabled(true);
		expiryDateField.setDefaultCalendar(Calendar.getInstance());
		noteDateField.setPopupEnabled(true);
		noteDateField.setTimeVisible(true);
		noteDateField.setDefaultCalendar(Calendar.getInstance());

		// Set up the category label and button
		((LocalizedLabel)categoryLabel).setLocalizedText("Resources/MainPackage/LocaleInfo", "Linked_Categories:");
		categoryButton.setActionCommand("CategoryAction");
		categoryButton.addActionListener(this);
		linksButton.setAction(ActionFactory.createPlainAction("Resources/LocaleInfo", "Open_Linked_Message",
			"LinksAction", this));
		linksButton.setIcon(IconLoader.getIcon("Inbox16", true));

		// Set the status combo
		ArrayComboBoxModel statusModel = new ArrayComboBoxModel(
			ResourceLocator.getStringArray("NoteStatusText"), true);
		statusCombo.setModel(statusModel);
		ArrayComboBoxModel cm = new ArrayComboBoxModel(ResourceLocator.getStringArray("NoteTypeText"), true);
		hiddenNoteTypeCombo.setModel(cm);
		// This combo holds the note type names but is never shown.
		hiddenNoteTypeCombo.setVisible(false);
		noteTypeCombo.setRenderer(new IconListCellRenderer());
	}

	/**
	 * Returns when the note is new.
	 *
	 * @return When true, the note is new
	 */
	boolean isNewNote() { return newNote; }

	/**
	 * Returns the associated note.
	 *
	 * @return The note
	 */
	NoteRecord getNote() { return note; }

	/**
	 * Set the value of a field.
	 * @param field The column index
	 * @param value The field value
	 */
	void setFieldValue(int field, String value) {
		try {
			switch (field) {
				// Field 20 sets the description, 23 the categories, 21 the status index and 24 the
				// notes content; other field numbers are ignored. A failure, such as a non-numeric
				// status, is logged rather than thrown.
				case 20:
					descriptionField.setText(value);
					break;

				case 23:
					// An empty or null category list hides the panel, which applyFieldChanges
					// reads as no categories.
					categoryPanel.setVisible(value != null && value.length() > 0);
					categoryButton.setText(value);
					categoryButton.setIcon(CategoryData.getIcon(
						CategoryData.getCategoriesFromString(
							application.getUserPreferenceData().
							getCategoryData(CategoryData.ViewType.NOTE), value, false), 60));
					break;

				case 21:
					statusCombo.setSelectedIndex(Integer.parseInt(value));
					break;

				case 24:
					notesEditor.setContent(value, null, richEditorKit);
					break;
			}
		} catch (Throwable io) {
			UVCLogger.log(io, null, true);
		}
	}

	/**
	 * Sets the attachments associated with the note.
	 *
	 * @param items The attachment items to set
	 */
	void setAttachments(AttachmentItem[] items) {
		// Uses the note's id and owner code as they are at the time of the call.
		attachmentPanel.setAttachments(note.id, note.ownerCode, items, true);
	}

	/**
	 * Sets the content editor values.
	 *
	 * @param title The note's title
	 * @param content The note's content
	 * @param fontSettings The editor's font settings
	 */
	void setContent(String title, String content, String fontSettings) {
		// Setting modified makes isModified report a change even when the fields match. Before the
		// components exist, only the record and style are stored, and loadNoteFields later puts
		// them into the editor.
		modified = true;
		note.text = content;
		editorStyle = fontSettings;
		note.description = title;

		if (descriptionField != null) {
			descriptionField.setText(title);
			notesEditor.setContent(content, fontSettings, richEditorKit);
		}
	}

	/**
	 * Sets a linked note item.
	 *
	 * @param item The linked message.
	 */
	void setLinkedItem(LinkedItem item) {
		linkedItem = item;

		// Before setUpPanel builds the components, only the item is stored; setUpPanel then starts
		// with the links panel hidden.
		if (linksPanel != null)
			linksPanel.setVisible(true);
	}

	/**
	 * Sets the save runnable.
	 *
	 * @param saveRunnable The runnable
	 */
	void setSaveRunnable(SaveRunnable saveRunnable) {
		this.saveRunnable = saveRunnable;
	}

	/**
	 * Load the note fields.
	 */
	final void loadNoteFields() {
		if (note.id != 0) {
			descriptionField.setText(note.description);
			noteDateField.setDate(note.noteDate);
		}

		// Select the owner
		int i = 0;

		// A JComboBox fires an action event on every selection call, even for the same item. So
		// this also runs onOwnerChanged through the OwnerComboAction listener, which starts the
		// note type load and rebuilds the custom fields.
		for (; i < owners.length; i++) {
			if (owners[i].getUserCode() == note.ownerCode) {
				ownerCombo.setSelectedIndex(i);
				break;
			}
		}

		// Select the first owner when no owner matches
		if (i == owners.length)
			ownerCombo.setSelectedIndex(0);

		expiryDateField.setDate(note.expiryDate);
		// Only the low three bits pick the status entry, e.g. a status of 9 selects index 1.
		// applyFieldChanges compares the whole status with the index, so any higher bits compare
		// unequal and are replaced by the plain index on the next check.
		statusCombo.setSelectedIndex(note.status & 7);
		privateCheckBox.setSelected((note.accessType & 1) > 0);

		// Set the attachments in the rich text editor kit
		richEditorKit.cachedAttachments = attachmentPanel.getAttachments();

		// Set the note's text in the rich text editor
		notesEditor.setContent(note.text, editorStyle, richEditorKit);
		// Reset after loading so the stored text starts out unmodified.
		notesEditor.setModified(false);

		// Set the contact links
		contactList.setContactLinks(note.contactLinks, application.getAddressBookModule());
		contactPanel.setVisible(note.contactLinks != null && note.contactLinks.length() > 0);

		// Set the category links panel
		categoryPanel.setVisible(note.categories != null && note.categories.length() > 0);
		categoryButton.setText(note.categories);
		categoryButton.setIcon(CategoryData.getIcon(
			CategoryData.getCategoriesFromString(
				application.getUserPreferenceData().
				getCategoryData(CategoryData.ViewType.NOTE), note.categories, false), 60));
	}

	/**
	 * Modify the values of the note, based on field changes (usually called in the method
	 * "isModified()").
	 *
	 * @return The number of changes
	 */
	private int applyFieldChanges() {
		// Counts only the changes that should make the note look edited. For a new note the type
		// code, note date and contact links are marked dirty without being counted. The
		// description and categories count only when not empty, so an untouched new note can
		// return 0.
		int mods = 0;

		if (newNote) {
			// For new notes the owner comes from the combo; existing notes keep their owner code.
			note.ownerCode = ((UserInfoData)ownerCombo.getSelectedItem()).getUserCode();
		}

		// See if the status has changed
		int value = statusCombo.getSelectedIndex();

		if (note.status != value) {
			note.status = value;
			note.setFieldDirty("Status", true);
			mods++;
		}

		// Apply code changes
		if (noteTypeCombo.getSelectedItem() != null) {
			int code = ((NoteTypeData)noteTypeCombo.getSelectedItem()).code;

			if (newNote || note.typeCode != code) {
				note.typeCode = code;
				note.setFieldDirty("NoteTypeCode", true);
				if (!newNote) mods++;
			}
		}

		// See if any change in the access type
		value = 0;

		if (privateCheckBox.isSelected()) {
			value |= 1;
		}

		// Only bit 0 is the private flag, and the other access bits are kept. For example,
		// accessType 6 with the box checked becomes 7, and 7 unchecked becomes 6.
		if ((note.accessType & 1) != value) {
			note.accessType &= ~1;
			note.accessType |= value;
			note.setFieldDirty("AccessType", true);
			mods++;
		}

		// See if any changes were made in the description field
		String text = descriptionField.getText();

		if (!text.equals(note.description)) {
			note.description = text;
			note.setFieldDirty("Description", true);
			if (!newNote || text.length() > 0) mods++;
		}

		// See if any changes were made in the notes field
		if (notesEditor.isContentModified()) {
			// The content is read under the size limit first, then passed through the attachment
			// panel, which may rewrite it before it is stored.
			note.text = notesEditor.getContent(noteSettings.getNoteSizeLimit(3));
			note.text = attachmentPanel.updateNotes(note.text);
			note.setFieldDirty("Notes", true);
			mods++;
		}

		// See if any changes were made in the category links panels
		text = "";

		// A hidden category panel stands for no categories, so the empty string is compared rather
		// than any text left on the button.
		if (categoryPanel.isVisible())
			text = categoryButton.getText();

		// See if any change in the category
		if (!text.equals(note.categories)) {
			note.categories = text;
			note.setFieldDirty("CategoryLinks", true);
			if (!newNote || text.length() > 0) mods++;
		}

		// See if the note date has changed
		Date dt = null;
		Calendar calendar = noteDateField.getCalendar();

		if (calendar != null) {
			dt = calendar.getTime();
		}

		// Null on either side is handled. Clearing the field sets the date to null, and a null
		// field against a null date is no change.
		if ((dt == null && note.noteDate != null) || (dt != null && !dt.equals(note.noteDate))) {
			note.noteDate = dt;
			note.setFieldDirty("NoteDate", true);
			if (!newNote) mods++;
		}

		// See if the expiry date has changed
		dt = null;
		calendar = expiryDateField.getCalendar();

		if (calendar != null) {
			dt = calendar.getTime();
		}

		if ((dt == null && note.expiryDate != null) || (dt != null && !dt.equals(note.expiryDate))) {
			note.expiryDate = dt;
			note.setFieldDirty("ExpiryDate", true);
			mods++;
		}

		// Get the custom fields (if set)
		if (customFields != null) {
			String values = customFields.getValues();

			if (customFields.isChanged()) {
				note.setFieldDirty("CustomFieldValues", true);
				note.customFieldValues = values;
				mods++;
			}
		}

		// See if any changes were made in the contact links panels
		note.contactLinkCodes = ContactLinkDialog.toLinkValues(contactLinks, newNote);

		// A null result from toLinkValues leaves the contact links as they are. For a new note the
		// link string is always written and marked dirty but not counted.
		if (note.contactLinkCodes != null) {
			String ca = ContactLinkDialog.toLinkString(contactLinks);

			if (!ca.equals(note.contactLinks) || newNote) {
				note.contactLinks = ca;
				note.setFieldDirty("ContactLinks", true);
				if (!newNote) mods++;
			}
		}

		return mods;
	}

	/**
	 * Initialize the menus and the toolbar.
	 */
	private void buildMenusAndToolbars() {
		// Create the File menu
		AppMenu fileMenu = new AppMenu();
		toolsMenu = new AppMenu();
		saveCloseItem = new LocalizedMenuItem();
		saveItem = new LocalizedMenuItem();
		deleteItem = new LocalizedMenuItem();
		printPreviewItem = new LocalizedMenuItem();
		printItem = new LocalizedMenuItem();
		closeItem = new LocalizedMenuItem();
		fileMenu.add(saveCloseItem);
		fileMenu.add(saveItem);
		fileMenu.add(new MenuSeparator());
		fileMenu.add(deleteItem);
		fileMenu.add(new MenuSeparator());
		fileMenu.add(printPreviewItem);
		fileMenu.add(printItem);
		fileMenu.add(new MenuSeparator());
		fileMenu.add(closeItem);
		ArrayList menuItems = new ArrayList();
		menuItems.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MENUBAR, -1,
			fileMenu));
		forwardItem = new LocalizedMenuItem(ActionFactory.createActionWithText("Resources/MainPackage/LocaleInfo",
			"Forward_via_e-mail", "Forward_via_e-mail...", "ForwardAction", this), true);
		linkContactsItem = new LocalizedMenuItem(ActionFactory.createPlainAction("Resources/LocaleInfo",
			"Link_to_Contacts...", "ContactAction", this));
		categoriesItem = new LocalizedMenuItem(ActionFactory.createPlainActionWithText("Resources/MainPackage/LocaleInfo",
			"Categories...", "Categories...", "CategoryAction", this));

		// Fill the Tools menu
		toolsMenu.add(forwardItem);
		toolsMenu.add(linkContactsItem);
		toolsMenu.add(categoriesItem);

		// Add the module menu items
		if (!newNote) {
			toolsMenu.add(new MenuSeparator());
			addModuleMenuItems(toolsMenu);
		}

		fileMenu.setMnemonic(LocaleUtils.getMnemonic("FileMenuAction", ".MNEMONIC"));
		fileMenu.setText(mainBundle.getString("File"));
		toolsMenu.setText(LocaleUtils.getString("Resources/LocaleInfo", "Tools"));

		// Add menu actions
		LocaleAction saveCloseAction = ActionFactory.createActionWithFlags("Resources/MainPackage/LocaleInfo", "SaveCloseAction",
			"SaveCloseAction", "SaveCloseAction", this, true, false, false);
		LocaleAction saveAction = ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Save",
			"SaveAction", this);
		LocaleAction deleteAction = ActionFactory.createActionWithFlags("Resources/MainPackage/LocaleInfo", "Delete...",
			"Delete...", "DeleteAction", this, true, false, false);
		LocaleAction printPreviewAction = ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Print_Preview...",
			"PrintPreviewAction", this);
		LocaleAction printAction = ActionFactory.createActionWithFlags("Resources/MainPackage/LocaleInfo", "Print...", "Print...",
			"PrintAction", this, true, false, false);
		saveItem.setAction(saveAction);
		saveCloseItem.setAction(saveCloseAction);
		deleteItem.setAction(deleteAction);
		printPreviewItem.setAction(printPreviewAction);
		printItem.setAction(printAction);
		closeItem.setAction(ActionFactory.createAction("Resources/MainPackage/LocaleInfo",
			"Close", "CloseAction", this));
		saveCloseItem.setMenuIcon("SaveClose");
		saveItem.setMenuIcon("empty16");
		deleteItem.setMenuIcon("Delete");
		printItem.setMenuIcon("Print");
		printPreviewItem.setMenuIcon("empty16");
		closeItem.setMenuIcon("empty16");

		// Add the edit menu
		menuItems.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MENUBAR, -1,
			notesEditor.getEditMenu()));
		// The third flag is false on macOS.
		menuItems.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MENUBAR, -1,
			notesEditor.getFormatMenu(true, true, !SystemUtils.isMac(), true)));

		// Add the attachment menu
		if (attachmentPanel != null)
			menuItems.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MENUBAR, -1,
				attachmentPanel.getMenu()));

		menuItems.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MENUBAR, -1,
			toolsMenu));

		// A Window menu is added only when the parent can build one and returns it.
		if (parentInterface instanceof WindowMenuParent) {
			WindowMenuInterface mi = ((WindowMenuParent)parentInterface).createWindowMenu(
				application.getMenuBuilder(), false, false);

			if (mi != null) {
				menuItems.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MENUBAR,
					-1, mi.getWindowMenu()));
			}
		}
		menuItems.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MENUBAR, -1,
			application.getMenuBuilder().getHelpMenu()));
		parentInterface.setMenuItems((ModuleActionComponentData[])menuItems.toArray(
			new ModuleActionComponentData[menuItems.size()]));

		ArrayList toolbarItems = new ArrayList();
		saveButton = new ToolbarButton();
		saveCloseButton = new ToolbarButton();
		printButton = new ToolbarButton();
		deleteButton = new ToolbarButton();

		// Initialize the toolbar actions
		saveCloseButton.setAction(saveCloseAction);
		saveCloseButton.setIconKey("SaveClose");
		saveButton.setAction(saveAction);
		saveButton.setIconKey("SaveClose");
		deleteButton.putClientProperty("hideActionText", Boolean.TRUE);
		deleteButton.setAction(deleteAction);
		deleteButton.setIconKey("Delete");
		printButton.putClientProperty("hideActionText", Boolean.TRUE);
		printButton.setAction(printAction);
		printButton.setIconKey("Print");

		// Add toolbar components
		toolbarItems.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
			-1, saveCloseButton));
		toolbarItems.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
			-1, saveButton));
		toolbarItems.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
			-1, new ToolbarSeparator()));
		toolbarItems.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
			-1, printButton));
		toolbarItems.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
			-1, new ToolbarSeparator()));
		toolbarItems.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
			-1, deleteButton));
		toolbarItems.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
			-1, new ToolbarSeparator()));
		java.util.List comps = notesEditor.getToolbarComponents(true, false);

		for (Iterator iterator = comps.iterator(); iterator.hasNext();) {
			JComponent toolbarComp = (JComponent)iterator.next();
			toolbarItems.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
				-1, toolbarComp));
		}
		toolbarItems.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
			-1, new ToolbarSeparator()));
		attachButton = new ToolbarButton();
		attachButton.putClientProperty("hideActionText", Boolean.TRUE);
		attachButton.setAction(ActionFactory.createActionWithText("Resources/LocaleInfo", "Attach", "Attach",
			"AttachAction", attachmentPanel));
		attachButton.setIconKey("Messenger/Attach");
		toolbarItems.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
			-1, attachButton));
		toolbarItems.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
			-1, new ToolbarSeparator()));
		categoriesButton = new CategoryToolbarButton(ActionFactory.createActionWithText("Resources/MainPackage/LocaleInfo",
			"Categories", "Categories...", "CategoryAction", this),
			"CategoryTypeAction", this, application, CategoryData.ViewType.NOTE);
		toolbarItems.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
			-1, categoriesButton));
		contactsButton = new ToolbarButton();
		contactsButton.setAction(ActionFactory.createActionWithText("Resources/MainPackage/LocaleInfo",
			"Contacts", "Contacts", "ContactAction", this));
		contactsButton.setIconKey("Messenger/Recipient");
		toolbarItems.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR,
			-1, contactsButton));
		parentInterface.setToolbarItems((ModuleActionComponentData[])toolbarItems.toArray(
			new ModuleActionComponentData[toolbarItems.size()]));
	}

	/**
	 * Adds the menu items for the module.
	 *
	 * @param menu The menu to be used
	 */
	public void addModuleMenuItems(JMenu menu) {
		ActionListener al = createModuleActionListener();
		ModuleActionComponentLinkInterface[] links = application.getModuleUILinks(ApplicationInterface.ModuleType.NOTE);

		for (ModuleActionComponentLinkInterface link : links) {
			ModuleActionComponentData[] data = link.getModuleUILinkItems(
				ModuleActionComponentLinkInterface.ItemType.MENU, menu);

			// Skip null data
			if (data == null)
				continue;

			// Add the items to the menu
			for (ModuleActionComponentData item : data) {
				// Initialize the menu item
				if (item.getComponent() instanceof AbstractButton)
					((AbstractButton)item.getComponent()).addActionListener(al);

				// Every button item gets the listener, but only items whose parent is DEFAULT are
				// placed in this menu.
				if (item.getParentID() == ModuleActionComponentInterface.ParentType.DEFAULT)
					menu.add(item.getComponent());
			}
		}
	}

	/**
	 * Creates the action listener to handle actions created when the user clicks the toolbar.
	 *
	 * @return The action listener for the menus and toolbars
	 */
	private ActionListener createModuleActionListener() {
		// The module links are looked up again at click time. A new note passes null instead of a
		// record array.
		return (ActionEvent ae) -> {
			// Process the component module link control action
			ModuleActionComponentLinkInterface[] linkControls =
				application.getModuleUILinks(ApplicationInterface.ModuleType.NOTE);

			for (ModuleActionComponentLinkInterface linkControl : linkControls) {
				linkControl.moduleUILinkActionPerformed(ae, globalPool.getUserIDCode(),
					(newNote ? null : new NoteRecord[]{getNote()}), null);
			}
		};
	}

	/**
	 * Called when the selected user owner changes. Populates the document combo.
	 *
	 * @param ae The action that caused this method to be called
	 */
	private void onOwnerChanged(ActionEvent ae) {
		UserInfoData user = (UserInfoData)ownerCombo.getSelectedItem();

		// Load the user's note types in the background threadPool
		application.getThreadPool().invokeInBackground(new NoteTypeLoader(this, user));

		// Get the custom fields file
		String[] templates = noteSettings.getModuleCustomFieldsTemplates(
			3, user.getUserCode());

		// Remove the Custom Fields tab if it has been set
		if (customFields != null)
			customFields.removeFields();

		// Don't show the custom fields tab when there are no templates or when
		// this is not a subscribed user.
		if (templates != null && application.getUserPreferenceData().isSubscribedUser(
			"GOLD1", false, null, null)) {

			if (customFields == null)
				customFields = new CustomFieldUtils(tabs, customFieldsPanel);

			customFields.setTemplates(templates, note.customFieldValues);
		}

		validate();
		updateButtonStates();
	}

	/**
	 * Update the buttons used when saving and deleting the note.
	 */
	private void updateButtonStates() {
		UserInfoData user = (UserInfoData)ownerCombo.getSelectedItem();
		// Saving is restricted unless the selected owner is the current user or has 2 in the low
		// four access bits, e.g. 0x12 & 0xf = 2 allows saving. An existing read-only note is
		// always restricted.
		boolean restricted = (newNote || !readOnly) ? user.getUserCode() != globalPool.getUserIDCode() &&
			(user.getAccessType() & 0xf) != 2 : true;
		saveItem.setEnabled(!restricted);
		saveButton.setEnabled(!restricted);
		// Delete stays disabled for new notes.
		deleteItem.setEnabled(!newNote && !restricted);
		deleteButton.setEnabled(!newNote && !restricted);
		saveCloseItem.setEnabled(!restricted);
		saveCloseButton.setEnabled(!restricted);
	}

	/**
	 * Creates and lays out the components of the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {
		topPanel = new JPanel();
		headerPanel = new JPanel();
		categoryPanel = new AppPanel();
		categoryLabel = new LocalizedLabel();
		categoryButton = new LinkButton();
		contactPanel = new AppPanel();
		contactButton = new LinkButton();
		contactScroll = new ContactListPanel(false);
		linksPanel = new FlatPanel(true, 0);
		linksButton = new LinkButton(ButtonStyle.FLAT, 32);
		tabs = new JTabbedPane();
		generalScroll = new AppScrollPane(true);
		generalPanel = new ScrollablePanel(false);
		hiddenNoteTypeCombo = new AppComboBox();
		descriptionLabel = new JLabel();
		descriptionField = new AppTextField();
		noteTypeLabel = new JLabel();
		noteTypeCombo = new AppComboBox();
		expiryDateLabel = new JLabel();
		expiryDateField = new DateField();
		statusLabel = new JLabel();
		statusCombo = new AppComboBox();
		privatePanel = new AppPanel();
		privateCheckBox = new AppCheckBox();
		notesArea = new NotesTextArea();
		spacerPanel = new AppPanel();
		widthSpacerPanel = new AppPanel();
		ownerLabel = new JLabel();
		ownerCombo = new AppComboBox();
		noteDateLabel = new JLabel();
		noteDateField = new DateField();
		customFieldsPanel = new AppPanel();

		setLayout(new BorderLayout());

		topPanel.setLayout(new BorderLayout());

		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));

		categoryPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 3, 0));
		categoryPanel.setLayout(new BorderLayout(10, 0));

		categoryLabel.setForeground(Color.gray);
		categoryPanel.add(categoryLabel, BorderLayout.WEST);

		categoryButton.setForeground(Color.blue);
		categoryButton.setHorizontalAlignment(SwingConstants.LEADING);
		categoryPanel.add(categoryButton, BorderLayout.CENTER);

		headerPanel.add(categoryPanel);

		contactPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
		contactPanel.setLayout(new BorderLayout(10, 0));

		contactButton.setForeground(Color.gray);
		contactPanel.add(contactButton, BorderLayout.LINE_START);

		// Caps the contact list height at 50 pixels inside the header.
		contactScroll.setMaximumSize(new Dimension(10000, 50));
		contactPanel.add(contactScroll, BorderLayout.CENTER);

		headerPanel.add(contactPanel);

		linksPanel.setLayout(new FlowLayout(FlowLayout.LEADING));

		linksButton.setForeground(Color.blue);
		linksPanel.add(linksButton);

		headerPanel.add(linksPanel);

		topPanel.add(headerPanel, BorderLayout.NORTH);

		tabs.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));

		generalScroll.setPreferredSize(new Dimension(660, 440));

		generalPanel.setLayout(new GridBagLayout());

		// Rows of the General tab: description and status in row 1, note date and expiry date in
		// row 3, owner and note type in row 5, the hidden type combo in row 6, custom fields in
		// row 9, the notes area in rows 10 and 11, and the private box in row 12.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);

		generalPanel.add(hiddenNoteTypeCombo, gridBagConstraints);

		descriptionLabel.setText(mainBundle.getString("Description:"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(20, 10, 0, 0);

		generalPanel.add(descriptionLabel, gridBagConstraints);

		descriptionField.setColumns(30);
		descriptionField.setDocument(new LimitedDocument(200, false));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(20, 15, 0, 0);

		generalPanel.add(descriptionField, gridBagConstraints);

		noteTypeLabel.setText(noteBundle.getString("Note_Type:"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(10, 15, 0, 0);

		generalPanel.add(noteTypeLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new Insets(10, 15, 0, 10);

		generalPanel.add(noteTypeCombo, gridBagConstraints);

		expiryDateLabel.setText(noteBundle.getString("Expiry_Date:"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(10, 15, 0, 0);

		generalPanel.add(expiryDateLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new Insets(10, 15, 0, 10);

		generalPanel.add(expiryDateField, gridBagConstraints);

		statusLabel.setText(mainBundle.getString("Status:"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(20, 15, 0, 0);

		generalPanel.add(statusLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(20, 15, 0, 10);

		generalPanel.add(statusCombo, gridBagConstraints);

		privatePanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 4));

		privateCheckBox.setText(mainBundle.getString("Private"));

		privatePanel.add(privateCheckBox);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;

		generalPanel.add(privatePanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(15, 0, 0, 0);

		generalPanel.add(notesArea, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.weightx = 1.0;

		generalPanel.add(spacerPanel, gridBagConstraints);

		// Keeps column 1 at least 200 pixels wide.
		widthSpacerPanel.setMinimumSize(new Dimension(200, 0));
		widthSpacerPanel.setPreferredSize(new Dimension(200, 0));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		generalPanel.add(widthSpacerPanel, gridBagConstraints);

		ownerLabel.setText(LocaleUtils.getString("Resources/LocaleInfo", "Owner:"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);

		generalPanel.add(ownerLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(10, 15, 0, 0);

		generalPanel.add(ownerCombo, gridBagConstraints);

		noteDateLabel.setText(noteBundle.getString("Note_Date:"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);

		generalPanel.add(noteDateLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new Insets(10, 15, 0, 0);

		generalPanel.add(noteDateField, gridBagConstraints);

		customFieldsPanel.setLayout(new BoxLayout(customFieldsPanel, BoxLayout.Y_AXIS));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		generalPanel.add(customFieldsPanel, gridBagConstraints);

		generalScroll.setViewportView(generalPanel);

		tabs.addTab(LocaleUtils.getString("Resources/Note/LocaleInfo",
			"General"), generalScroll);

		topPanel.add(tabs, BorderLayout.CENTER);

		add(topPanel, BorderLayout.CENTER);
	}

	/**
	 * Called when the selected tab changes.
	 *
	 * @param ce2 The change event
	 */
	private void onTabChanged(ChangeEvent ce2) {
		if (notesEditor == null)
			return;

		// The editor's actions apply only on the 'General' tab
		int sel = tabs.getSelectedIndex();
		notesEditor.setActionsEnabled(sel == 0);
		notesEditor.setToolbarEnabled(sel == 0);
	}

	/**
	 * Called to determine whether there has been any modifications to the note.
	 *
	 * @param reason The reason
	 * @return true when there have been some modifications
	 */
	public boolean isModified(int reason) {
		// Each call writes the form values into the note record and marks the changed fields
		// dirty, so the record is current before any save. Once modified is true it stays true.
		int mods = applyFieldChanges();

		// Nothing has changed
		if (!modified && mods <= 0 && !attachmentPanel.hasChanges())
			return false;

		modified = true;
		return true;
	}

	/**
	 * Called by the interface after the client attempts to close the component.
	 *
	 * @param allowCancel true when the user is able to cancel the close
	 * operation
	 * @return true if the component allowed the close
	 */
	public boolean componentClosing(boolean allowCancel) {
		// Without save rights (Save and Close disabled) or with nothing changed, the panel closes
		// at once. Otherwise the save prompt is shown and false is returned. NotePanelListener
		// handles the answer, and the cleanup below runs only on a close that is allowed.
		if (allowCancel && saveCloseButton.isEnabled() && isModified(0)) {
			OptionPane.showConfirm(this, mainBundle.getString(
				"You_have_made_some_changes._Do_you_want_to_save_your_modifications?"),
				mainBundle.getString("Info"), OptionPane.SAVE_DISCARD_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, NotePanelListener.CLOSE_ANSWERED,
				new NotePanelListener(this), true);
			return false;
		}

		// Do cleanup here
		attachmentPanel.cleanup();
		((NotesTextArea)notesArea).release();
		notesEditor.dispose();
		return true;
	}

	/**
	 * Called by the host interface after showing the component. Sets the default
	 * button and focuses the description field.
	 */
	public void componentShown() {
		application.getDesktopExtensions().getGlassPaneParent(this).setDefaultButton(saveCloseButton);
		descriptionField.requestFocusInWindow();
	}

	/**
	 * Called when the OK button has been clicked or should be clicked.
	 *
	 * @param resizeRequested true when a resize is being requested
	 * @return true when the method has processed the click
	 */
	@Override
	public boolean doOk(boolean resizeRequested) {
		// Always reports the click as handled, even when validation stops the save.
		saveAndClose(NotePanelListener.SAVE_AND_CLOSE);
		return true;
	}

	/**
	 * Saves the note.
	 *
	 * @param closeOption Controls what action is taken once the save has
	 * completed
	 */
	public void saveAndClose(int closeOption) {
		// Users without save rights close the panel without a save.
		if (!saveCloseButton.isEnabled()) {
			parentInterface.doClose(false);
			return;
		}

		// With nothing changed, Save does nothing and Save and Close only closes.
		if (!isModified(0)) {
			if (closeOption == NotePanelListener.SAVE_AND_CLOSE)
				parentInterface.doClose(false);

			return;
		}

		validateAndSave(closeOption, false, false);
	}

	/**
	 * Saves the note after validating the data in the form.
	 *
	 * @param closeOption Controls what action is taken once the save has
	 * completed
	 * @param overwrite Unused
	 * @param waitForComplete When true, the method will block until done
	 * @return When true, the save was successful
	 */
	boolean validateAndSave(int closeOption, boolean overwrite, boolean waitForComplete) {
		// Validate the dates
		if (!expiryDateField.validateDate(true, true, true,
			noteBundle.getString("Expiry_Date"), tabs, generalScroll)) {
			return false;
		}

		if (!noteDateField.validateDate(true, true, true,
			noteBundle.getString("Note_Date"), tabs, generalScroll)) {
			return false;
		}

		// Give the accessory panels an opportunity to abort the close process
		for (PluggablePanelInterface pluggablePanel : pluggablePanels) {
			if (pluggablePanel != null && !pluggablePanel.doOk(false))
				return false;
		}

		NotePanelListener l = new NotePanelListener(this);

		// Perform the save
		l.onProgressAction(closeOption, NotePanelListener.NOT_ASKED);

		// Wait for completion
		if (waitForComplete) {
			// Waits at most 30000 ms (30 seconds). If the save hasn't finished by then, saved may
			// still be false.
			l.worker.waitFor(30000);
			return l.saved;
		}
		return true;
	}

	/**
	 * Confirm that the user wants to close the component.
	 */
	public boolean confirmClose() {
		if (!isModified(0))
			return true;

		parentInterface.activate();
		int result = OptionPane.showConfirmDialog(this, mainBundle.getString(
			"You_have_made_some_changes._Do_you_want_to_save_your_modifications?"),
			LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"),
			JOptionPane.YES_NO_CANCEL_OPTION);

		if (result == JOptionPane.CANCEL_OPTION)
			return false;

		// OK_OPTION has the same value as YES_OPTION, so this is the Yes answer. No, and a dialog
		// closed without an answer, fall through and allow the close without saving.
		if (result == JOptionPane.OK_OPTION)
			return validateAndSave(NotePanelListener.SAVE, false, true);

		return true;
	}

	/**
	 * Called when the button is clicked.
	 *
	 * @param ae The action event that caused this method to be called
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		String command = ae.getActionCommand();

		if (command == "SaveAction") {
			onSave(ae);
		} else if (command == "SaveCloseAction") {
			onSaveClose(ae);
		} else if (command == "DeleteAction") {
			onDelete(ae);
		} else if (command == "PrintAction") {
			printNote(false);
		} else if (command == "PrintPreviewAction") {
			printNote(true);
		} else if (command == "CloseAction") {
			parentInterface.doClose(true);
		} else if (command == "CategoryAction") {
			onCategories(ae);
		} else if (command.startsWith("CategoryTypeAction")) {
			// The text after the prefix is the category type, e.g. "CategoryTypeActionX" passes
			// "X".
			onCategoryTypeChanged(command.substring("CategoryTypeAction".length()));
		} else if (command == "ContactAction") {
			onContacts(ae);
		} else if (command == "OwnerComboAction") {
			onOwnerChanged(ae);
		} else if (command == "LinksAction") {
			onLinks();
		} else if (command == "ForwardAction") {
			onForward(ae);
		}
	}

	/**
	 * Forwards the note via e-mail.
	 *
	 * @param ae The action event
	 */
	private void onForward(ActionEvent ae) {
		if (noteListener == null) {
			return;
		}

		noteListener.emailNote(getNote());
	}

	/**
	 * Opens the linked message.
	 */
	private void onLinks() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		application.getThreadPool().invokeInBackground(new NoteItemLoader(this));
	}

	/**
	 * Displays the dialog that allows the user to link contacts.
	 */
	private void onContacts(ActionEvent ae) {
		ContactLinkDialog dialog = new ContactLinkDialog(parentFrame, false,
			globalPool, note.ownerCode, application);
		// The dialog starts from the links picked in this session, and contactLinks changes only
		// when the dialog is accepted.
		dialog.setLinkedObject(3, note.id, contactLinks);
		Runnable r = () -> {
			if (dialog.isAccepted()) {
				contactLinks = dialog.getContacts();

				contactList.setContacts(contactLinks, application.getAddressBookModule());
				contactPanel.setVisible(contactLinks != null && contactLinks.length > 0);
			}
		};
		dialog.showDialog(application.getDesktopExtensions().getGlassPaneParent(this), r, false);
	}

	/**
	 * Shows the category selection dialog.
	 *
	 * @param ae The action
	 */
	private void onCategories(ActionEvent ae) {
		String cats = "";

		if (categoryPanel.isVisible())
			cats = categoryButton.getText();

		CategorySelectionDialog dialog = new CategorySelectionDialog(parentFrame, false, CategoryData.ViewType.NOTE,
			new String[]{cats}, application);
		Runnable r = () -> {
			if (!dialog.isAccepted())
				return;

			// Set the categories
			String categories = dialog.getCategories();

			// A null result leaves the categories as they are.
			if (categories != null)
				setFieldValue(23, categories);
		};
		dialog.showDialog(application.getDesktopExtensions().getGlassPaneParent(this), r, false);
	}

	/**
	 * Applies a category type to the note's categories.
	 *
	 * @param type The type
	 */
	private void onCategoryTypeChanged(String type) {
		String cats = "";

		if (categoryPanel.isVisible())
			cats = categoryButton.getText();

		// Applies the type to the categories shown; a hidden panel counts as none.
		setFieldValue(23, CategorySelectionDialog.applyCategoryType(cats, type));
	}

	/**
	 * Prints the note.
	 */
	private void printNote(boolean doPreview) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		NoteListPrintPanel printPanel = new NoteListPrintPanel(application, new Properties(),
			noteTypes, null, new NoteRecord[]{note}, true, notesEditor, false);
		PluggablePanelInterface[] printPanels = new PluggablePanelInterface[1];
		printPanels[0] = printPanel;
		// The wait cursor is cleared before the print dialog opens, so it covers only building the
		// print panel.
		setCursor(null);
		application.showPrintDialog(OptionPane.getFrameForComponent(this),
			printPanels, doPreview, null);
	}

	/**
	 * Called when the save button is clicked.
	 *
	 * @param ae The action event
	 */
	private void onSave(ActionEvent ae) {
		saveAndClose(NotePanelListener.SAVE);
	}

	/**
	 * Called when the 'Save and Close' button is clicked.
	 *
	 * @param ae The action event
	 */
	private void onSaveClose(ActionEvent ae) {
		saveAndClose(NotePanelListener.SAVE_AND_CLOSE);
	}

	/**
	 * Called when the 'Delete' button is clicked.
	 *
	 * @param ae The action event (if applicable)
	 */
	private void onDelete(ActionEvent ae) {
		noteListener.confirmDelete(new NoteRecord[]{note}, saveRunnable);
	}

	/**
	 * Changes the title text.
	 *
	 * @param e The document event
	 */
	@Override
	public void removeUpdate(DocumentEvent e) {
		// Only edits to the description update the window title.
		if (e.getDocument() == descriptionField.getDocument())
			updateTitle();
	}

	/**
	 * Changes the title text.
	 *
	 * @param e The document event
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		if (e.getDocument() == descriptionField.getDocument())
			updateTitle();
	}

	/**
	 * Changes the title text.
	 *
	 * @param e The document event
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
		if (e.getDocument() == descriptionField.getDocument())
			updateTitle();
	}

	/**
	 * Returns the title of the window.
	 *
	 * @return The title
	 */
	@Override
	public String getTitle() {
		String title = descriptionField.getText();

		// An empty description gives the localized "Untitled", followed by " - " and the localized
		// note word.
		if (title.length() == 0)
			title = mainBundle.getString("Untitled");

		return title + " - " + noteBundle.getString("Note");
	}

	/**
	 * Updates the title of the component.
	 */
	private void updateTitle() {
		parentInterface.setTitle(getTitle());
	}

	/**
	 * Return a component's icon based on its general type of 'small icon' or
	 * 'large icon'.
	 *
	 * @param iconType The IconType that represents the type of icon requested.
	 * @see PluggablePanelInterface.IconType
	 */
	public ImageIcon getIcon(PluggablePanelInterface.IconType iconType) {
		if (iconType == PluggablePanelInterface.IconType.SMALL) {
			return new javax.swing.ImageIcon(getClass().getResource("/Icons/Note16.png"));
		} else {
			return new javax.swing.ImageIcon(getClass().getResource("/Icons/Note24.png"));
		}
	}
}
