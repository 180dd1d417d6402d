/*
 * Hosts the notes module: a tree table of notes with a preview pane, a search panel, menus,
 * toolbar buttons and link items offered to other modules, all wired to this one panel as their
 * action, key and selection listener. Commands from menus, buttons and combos arrive in
 * actionPerformed, which changes filters, grouping, colours or categories and then calls
 * refreshScreen or starts a background update task. The filter state lives in shared fields
 * (statusFilter, folderFilter, searchText, groupMode, sortMode) that matchesFilter and
 * refreshNotes read when the list is reloaded on the thread pool. initialize and the refresh paths
 * dereference components created by setupMainMenuItems, setupToolbarItems and buildSearchBar, so
 * those must run first. Refreshes requested while the panel is hidden are only recorded in flags,
 * and onPanelShown or openNoteWindow carries them out later.
 */
package app.note;

import shared.AccessEntry;
import common.CategorySelectionDialog;
import common.CategoryToolbarButton;
import shared.ContactLinks;
import shared.NoteColumnHeader;
import model.NoteSettings;
import model.records.NoteRecord;

import com.uvc.core.AbstractApplication;
import com.uvc.ReadySignal;
import com.uvc.borders.EdgeBorder;
import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.CategoryData;
import com.uvc.data.CategoryData.ViewType;
import com.uvc.data.ContactInfoData;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.ModuleItemData;
import com.uvc.data.NoteTypeData;
import com.uvc.data.UserInfoData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.ui.ActionCheckBoxMenuItem;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.ActionRadioMenuItem;
import com.uvc.gui.BackgroundTask;
import com.uvc.ui.DateField;
import com.uvc.ui.LabelStyle;
import com.uvc.ui.LimitedDocument;
import com.uvc.ui.LocalizedCheckBox;
import com.uvc.gui.ArrayComboBoxModel;
import com.uvc.ui.LocalizedLabel;
import com.uvc.ui.LocalizedMenu;
import com.uvc.ui.LocalizedMenuItem;
import com.uvc.ui.MenuSeparator;
import com.uvc.ui.ModuleComboBox;
import com.uvc.ui.ModulePopupMenu;
import com.uvc.ui.ModuleSplitPane;
import com.uvc.ui.ModuleToolbarButton;
import com.uvc.ui.ModuleToolbarToggleButton;
import com.uvc.ui.OptionPane;
import com.uvc.ui.PlainPanel;
import com.uvc.ui.QuickLinkSeparator;
import com.uvc.ui.QuickSearchField;
import com.uvc.ui.RichTextPane;
import com.uvc.ui.SearchTextField;
import com.uvc.ui.ToolbarButton;
import com.uvc.ui.ToolbarSeparator;
import com.uvc.ui.ToolbarToggleButton;
import com.uvc.ui.UIHelper;
import com.uvc.ui.controls.HeaderPanel;
import com.uvc.ui.controls.QuickLinkButton;
import com.uvc.ui.controls.QuickLinkStyle;
import com.uvc.ui.controls.SearchButton;
import com.uvc.ui.renderers.FolderComboRenderer;
import com.uvc.gui.treetable.GroupNode;
import com.uvc.ui.icons.IconLoader;
import com.uvc.ui.util.IconScaler;
import com.uvc.ui.util.WindowList;
import com.uvc.module.AbstractPanelPluggableModule;
import com.uvc.module.ModuleActionComponentInterface;
import com.uvc.module.ModuleActionComponentInterface.LoadingPhase;
import com.uvc.module.ModuleActionComponentInterface.ParentType;
import com.uvc.module.ModuleActionComponentLinkInterface;
import com.uvc.module.ModuleActionComponentLinkInterface.ItemType;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.module.PluggableModuleInterface.LayoutType;
import com.uvc.module.PluggableModuleInterface.PreferencePanelType;
import com.uvc.module.PluggableModulePanelInterface.TitleAndIconType;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.module.SaveRunnable;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.MessengerModuleInterface.MessageFlags;
import com.uvc.services.MessengerModuleInterface.MessageStatus;
import com.uvc.services.MessengerModuleInterface.UserInfoType;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.services.WindowInterface;
import com.uvc.utils.ArrayMap;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.LookUtils;
import com.uvc.utils.NetworkUtils;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.PreferenceProperties;
import com.uvc.utils.StringUtils;
import com.uvc.utils.UVCLogger;

import client.core.GlobalPool;
import client.widgets.BackgroundScrollPane;
import client.widgets.ShareButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.MenuSelectionManager;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import resources.ResourceLocator;
import settings.NoteAdvancedPanel;
import theme.NoteColorUtils;
import ui.notes.NoteDataSet;
import app.notes.NoteOptionsPanel;
import app.notes.NoteSharingPanel;
import app.notes.print.NoteDetailPrintPanel;
import app.notes.print.NoteListPrintPanel;

/**
 * Package-visible and final members are shared with the helper objects this panel creates and
 * passes itself to (NoteTreeModel, NoteTable, NotePanel, UserNotesPanel and the background tasks),
 * so renaming or narrowing them affects those classes too.
 */
public final class NoteModulePanel extends AbstractPanelPluggableModule implements ModuleActionComponentInterface, ModuleActionComponentLinkInterface, ModuleItemHandlerInterface, ActionListener, KeyListener, TreeSelectionListener {

    /**
     * Tree table of notes; the selection paths of its tree are the only source for
     * getSelectedNote, getSelectedNotes and getSelectedFolder.
     */
    final NoteTable noteTable;
    final NoteTreeModel noteTreeModel;
 
    
    final GlobalPoolInterface globalPool;
    final AbstractApplication moduleContext;
    
    private final Frame parentFrame;

    NoteSettings userPreferences;
    NoteRecord selectedNote;
    /**
     * Cleared by reloadNotes before a reload task starts; getNoteTypeName blocks on it, with a
     * timeout, before it reads noteTypes.
     */
    final ReadySignal refreshWaiter = new ReadySignal();
    /**
     * Starts as an empty array rather than null so getNoteTypeName and onNewNoteAction can loop
     * over it before the first load; its length also chooses the wait timeout in getNoteTypeName.
     */
    NoteTypeData[] noteTypes = new NoteTypeData[0];
    /**
     * Set by refreshScreen while the panel is not showing; onPanelShown then calls refreshNotes,
     * which clears the flag as its first step.
     */
    private boolean pendingRefresh;
    
    /**
     * Same deferral for folder updates; it is consumed either by onPanelShown, which reloads in
     * the background, or by openNoteWindow, which reloads on the calling thread.
     */
    private boolean pendingFolderRefresh;
    /**
     * Guards building userList and categories in loadUserList and the second null check in
     * getUserList.
     */
    private final Object cacheLock = new Object();
    
    private List userList;
    /**
     * Guards replacing activeUsers and reading it back while updateActiveUsers builds the
     * user-code key.
     */
    private final Object userArrayLock = new Object();
    private UserInfoData[] activeUsers = new UserInfoData[0];
    
    UserInfoData currentUser;
    private CategoryData[] categories;
    /**
     * -1 means no grouping has been loaded yet, and updateUIMainMenu skips syncing the View menu's
     * group items while it holds. Valid values 0 to 4 double as the index of the matching radio
     * item in both group menus.
     */
    int groupMode = -1;
    private int sortMode = 0;
    private boolean collapseStateLoaded = false;
    private final UserNotesPanel mainPanel;
    
    private final WindowList openWindows = new WindowList("NoteFramePos", false);
    private PreferenceProperties localPrefs;
    private PreferenceProperties remotePrefs;
    
    ImageIcon noteIcon;
    ImageIcon inboxIcon;
  
    QuickSearchField quickSearchBox;
    
    /**
     * Index selected in statusCombo: 0 shows every note, 1 hides status values above 2, and any
     * higher index keeps only the status equal to index minus 2. The value 1 matches the combo's
     * initial selection and the reset in cleanup.
     */
    private int statusFilter = 1;
    
    /**
     * Type code taken from folderCombo, with 0 meaning no type filter; reset when the viewed user
     * changes and on cleanup.
     */
    int folderFilter = 0;
    private int selectionLevel = 0;
    
    /**
     * While true, ViewTypeAction and FolderComboAction events are ignored, so combo changes made
     * by code do not start filter refreshes.
     */
    boolean updatingFilters = false;
    private final JScrollPane tableScroll;
    final NotePanel previewPanel;
    
    NoteColumnHeader columnHeader;
    private Properties themeProperties;
    private boolean imagesFromTheme;
    /**
     * Last search string applied to the list; compared with the field text to detect a change and
     * copied into the search field when the find panel opens.
     */
    String searchText = "";
    private ModulePopupMenu mainMenu;
    private LocalizedMenu noteColorMenu;
    private LocalizedMenu groupByMenu;
    private LocalizedMenuItem newNoteItem;
    private LocalizedMenuItem openItem;
    private LocalizedMenuItem deleteItem;
    
    private ActionRadioMenuItem yellowColorItem;
    private ActionRadioMenuItem greenColorItem;
    private ActionRadioMenuItem blueColorItem;
    private ActionRadioMenuItem redColorItem;
    private ActionRadioMenuItem whiteColorItem;
    private ActionRadioMenuItem orangeColorItem;
    private ActionRadioMenuItem cyanColorItem;
    private ActionRadioMenuItem magentaColorItem;
    private LocalizedMenuItem categoriesItem;
    private LocalizedMenuItem forwardItem;
    private LocalizedMenuItem printItem;
    private LocalizedMenuItem exportItem;
    private LocalizedMenu noteMenu;
    private LocalizedMenu headersMenu;
    private LocalizedMenu sortByMenu;
    private LocalizedMenu viewGroupByMenu;
    private ActionCheckBoxMenuItem searchToggle;
    /**
     * Popup components contributed by linked modules; collected in PHASE2 and appended to the
     * popup only after every link has been queried.
     */
    private ArrayList extraMenuComponents = new ArrayList();
    private ToolbarButton newNoteButton;
    private ToolbarButton openButton;
    private ToolbarButton deleteButton;
    private ToolbarButton forwardButton;
    private ToolbarButton printButton;
    private CategoryToolbarButton categoryButton;
    private ToolbarToggleButton findToggleButton;
    private ModuleComboBox statusCombo;
    ModuleComboBox folderCombo;
    private JButton shareButton;
    /**
     * Maps each container object another module passed to getModuleUILinkItems to the one-element
     * array made for it, so updateModuleUILinkItems and releaseModuleUILinkItems can find it
     * again.
     */
    private final ArrayMap moduleLinkItems = new ArrayMap();
    /**
     * Built lazily by getMyNotesUser; stands for the logged-in user in the user list and in
     * lookups by the own user code.
     */
    private UserInfoData myNotesUser = null;
    /**
     * Null until a subscribed loadUserList fills it; while null, getAccessEntry loads single
     * entries from the preferences instead.
     */
    private AccessEntry[] accessEntries;
    /**
     * Comma-joined user codes last sent to the server by updateActiveUsers; an unchanged key skips
     * the remote call.
     */
    private String userCodesKey = "";
   
    private JLabel toLabel;
    private JButton searchButton;
    private JPanel leftPanel;
    private JPanel centerPanel;
    private JLabel textLabel;
    private JPanel rightPanel;
    private DateField expiryFromDate;
    private DateField expiryToDate;
    private JCheckBox expiryCheckBox;
    private JPanel searchPanel;
    private JLabel typeLabel;
    private JComboBox typeCombo;
    private JTextField searchField;
    private JSplitPane splitPane;
    private JLabel statusLabel;
    private JPanel statusBar;

    /**
     * buildLayout must run first because it creates the labels, fields, panels and status bar that
     * the later statements configure. The tree model is created before the table that shows it,
     * initEditors runs only once that table exists, and the column header is built from the
     * model's columns and then attached to the scroll pane holding the table. Preferences are not
     * read here; userPreferences stays null until initialize.
     */
    public NoteModulePanel(Frame parentFrame, GlobalPoolInterface globalPool,
                           AbstractApplication moduleContext) {
        this.globalPool = globalPool;
        this.parentFrame = parentFrame;
        this.moduleContext = moduleContext;

        this.pendingRefresh = false;
        this.pendingFolderRefresh = false;

        buildLayout();

        // With the vertical scrollbar always present the viewport width does not change as rows
        // overflow; the 40-pixel minimum width lets the split pane shrink the list down to that
        // size.
        this.tableScroll = new BackgroundScrollPane();
        this.tableScroll.setMinimumSize(new Dimension(40, 0));
        this.tableScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        this.noteIcon = IconLoader.getIcon("Note16", true);
        this.inboxIcon = IconLoader.getIcon("Inbox16", true);

        ((LocalizedLabel) this.textLabel).setLocalizedText("Resources/Note/LocaleInfo", "Text");
        ((LocalizedLabel) this.toLabel).setLocalizedText("Resources/Note/LocaleInfo", "To");
        ((LocalizedCheckBox) this.expiryCheckBox).setAction(ActionFactory.createAction("Resources/Note/LocaleInfo",
                                                  "Note_Date_From", "SearchExpiryDateCheckBoxAction",
                                                  this));

        this.mainPanel = new UserNotesPanel(parentFrame, this.globalPool, this,
                                       this.moduleContext);
        this.previewPanel = new NotePanel(this, this.moduleContext);

        this.statusBar.setBorder(new EdgeBorder(true, false, false, false,
                                                                null));
        this.tableScroll.setViewportBorder(new EdgeBorder(false, false, true,
                                                                      false, Color.white));
        this.tableScroll.setBorder(BorderFactory.createEmptyBorder());
        this.noteTreeModel = new NoteTreeModel(this, this.moduleContext);
        this.noteTable = new NoteTable(this.noteTreeModel, this);
        this.noteTreeModel.initEditors(this.noteTable);
        this.noteTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        this.columnHeader = new NoteColumnHeader(this.noteTreeModel.columns,
                                                         this.moduleContext, 3);
        this.noteTable.setTableHeader(this.columnHeader);
        this.tableScroll.setViewportView(this.noteTable);
        this.columnHeader.attachTo(this.tableScroll);

        ((LocalizedLabel) this.typeLabel).setLocalizedText("Resources/Note/LocaleInfo", "Module_Type:");
        // The search panel's type choices come from the NoteTypeText string array; refreshNotes
        // hands the selected index, not a type code, to the load task.
        ArrayComboBoxModel typeModel = new ArrayComboBoxModel(ResourceLocator.getStringArray("NoteTypeText"), false);
        this.typeCombo.setModel(typeModel);

        // The expiry range is entered as dates only and stays disabled until the expiry check box
        // is ticked, see onExpiryCheckChanged.
        this.expiryFromDate.setTimeVisible(false);
        this.expiryToDate.setTimeVisible(false);
        this.expiryFromDate.setEnabled(false);
        this.expiryToDate.setEnabled(false);

        // The search range starts at the first day of the current month and ends today
        Calendar calendar = Calendar.getInstance();
        this.expiryFromDate.setCalendar(new GregorianCalendar(calendar.get(Calendar.YEAR), calendar
                .get(Calendar.MONTH), 1));
        this.expiryToDate.setCalendar(calendar);

        // Enter in the search field fires FindAction, which actionPerformed routes to
        // onSearchChanged(false).
        this.searchField.setActionCommand("FindAction");
        this.searchField.addActionListener(this);
        // Key events on the table drive delete and Enter-to-open in keyPressed; tree selection
        // changes drive valueChanged, which updates the preview, toolbar and status line.
        this.noteTable.addKeyListener(this);
        this.noteTable.getTree().addTreeSelectionListener(this);
        this.searchPanel.setBorder(new EdgeBorder(false, false, true, false,
                                                             null));

        // Initial left-to-right placement; screenLayoutChanged swaps the two sides for
        // right-to-left orientation.
        this.leftPanel.add(this.tableScroll);
        this.rightPanel.add(this.previewPanel);
    }

    /**
     * Reapplies font size and table colours after preferences change, then sets noteColorIndex on
     * the node that findNoteNode returns for a null key, if it returns one. It reads
     * userPreferences, so it can only run after initialize.
     */
    public void updatePreferences() {
        applyFontSize(this.userPreferences.fontSize);
        applyColors();

        if (this.noteTreeModel != null) {
            NoteNode node = this.noteTreeModel.findNoteNode(null,
                                                                               this.noteTreeModel.getRootNode());
            if (node != null) node.note.colorIndex = this.userPreferences.noteColorIndex;
        }
    }

    /**
     * The table gets the preference font size plus a second value of 14 in the compact look and 16
     * otherwise, while the preview gets the argument. Every caller in this class passes
     * userPreferences.fontSize, so both receive the same size.
     */
    private void applyFontSize(int size) {
        this.noteTable.setFontSize(this.userPreferences.fontSize,
                                   LookUtils.isCompactLook() ? 14 : 16);
        this.previewPanel.setFontSize(size);
    }

    /**
     * Grid style index 1 shows only vertical lines, 2 only horizontal lines, 3 both, and any other
     * value neither. themeProperties must have been set through setupTheme before this runs,
     * because the background image name and position are read from it.
     */
    private void applyColors() {
        this.noteTable
        .setShowVerticalLines((this.userPreferences.gridStyleIndex == 1)
                       || (this.userPreferences.gridStyleIndex == 3));
        this.noteTable
        .setShowHorizontalLines((this.userPreferences.gridStyleIndex == 2)
                       || (this.userPreferences.gridStyleIndex == 3));

        // The grid colour falls back in three steps: colour slot 1 of the user's colour settings,
        // else the note background (slot 0 or the theme colour, without the white default) passed
        // through UIHelper.scaleColor with factor 0.85, else the look-and-feel Table.gridColor.
        Color color = NoteSettings.getColor(this.userPreferences.colorSettings,
                                                        1);

        if (color == null) {
            Color color2 = getNoteBackground(false);
            if (color2 != null) color = UIHelper.scaleColor(color2, 0.85F); 
            else {color = UIManager.getColor("Table.gridColor");}
        }

        this.noteTable.setGridColor(color);

        // The scroll pane paints the theme's background image at the parsed position behind the
        // table, with a background colour that becomes white when neither the settings nor the
        // theme give one.
        String string = this.themeProperties.getProperty("NoteBackground");
        int position = NoteColorUtils.parsePosition(this.themeProperties
                .getProperty("NoteBackgroundPos"));
        ((BackgroundScrollPane)
                        this.tableScroll).setBackgroundImage(
                                            NetworkUtils.loadImage(
                                                                                  this.imagesFromTheme, string, getClass()), position,
                                                                              this.noteTable);
        ((BackgroundScrollPane) this.tableScroll)
        .setBackgroundColor(getNoteBackground(true));
    }

    /**
     * Looks up colour slot 0 of the user's settings, then the theme's NoteBackgroundColor. With
     * defaultToWhite false it may return null, which applyColors uses to move on to the
     * look-and-feel grid colour.
     */
    private Color getNoteBackground(boolean defaultToWhite) {
        Color color = NoteSettings.getColor(
                                                        this.userPreferences.colorSettings, 0);

        if (color == null) {
            String string = this.themeProperties.getProperty("NoteBackgroundColor");
            color = NoteColorUtils.parseColor(string);
        }

        if (color == null && defaultToWhite) return Color.white; 
        
        return color;
    }

    /**
     * Stores the theme properties and image-source flag that applyColors and getNoteBackground
     * read; with apply false they are only stored and the colours are left as they are.
     */
    public void setupTheme(Properties properties, boolean fromTheme,
                           boolean apply) {
        this.themeProperties = properties;
        this.imagesFromTheme = fromTheme;

        if (apply) applyColors();
    }

    /**
     * Both side panels are emptied and refilled so the table sits on the left for left-to-right
     * locales and on the right otherwise. The divider comes from the local NoteSplitPane2 value,
     * default 400; a stored 0 or a value at or past the current width becomes width minus 100, so
     * width 900 with a stored 1000 gives 800. Neither parameter is read.
     */
    public void screenLayoutChanged(
                                                LayoutType customChange,
                                                boolean plaf) {
        this.leftPanel.removeAll();
        this.rightPanel.removeAll();

        if (LocaleUtils.getComponentOrientation().isLeftToRight()) {
            this.leftPanel.add(this.tableScroll);
            this.rightPanel.add(this.previewPanel);
        } else {
            this.leftPanel.add(this.previewPanel);
            this.rightPanel.add(this.tableScroll);
        }

        this.leftPanel.revalidate();
        this.rightPanel.revalidate();

        int loc = this.userPreferences.getUserProperties(StoreType.LOCALSTORE).getInt(null,
                                                                                                "NoteSplitPane2", 400);

        if ((loc == 0) || (loc >= getWidth())) loc = getWidth() - 100;

        this.splitPane.setDividerLocation(loc);
    }

    /**
     * userPreferences is assigned first because getMyNotesUser, the listeners and every later step
     * read it. The panel registers for note and contact UI links, an InboxLinkListener for note
     * and inbox links, and itself as item handler under code 3. The remote NoteViewType holds
     * three comma-separated numbers whose fields 1 and 2 become group and sort mode, so "0,2,1"
     * groups by category in descending order. setGroupMode updates groupByMenu, so
     * setupMainMenuItems must already have run.
     */
    public void initialize() {
        this.userPreferences = (NoteSettings) this.moduleContext
                .getUserPreferenceData();

        this.currentUser = getMyNotesUser();

        this.mainPanel.onPanelLoaded();

        this.previewPanel.setNoteSettings(this.userPreferences);
        this.userPreferences.addSettingsListener(this.mainPanel);
        
        this.moduleContext.registerModuleUILinkListener(this,
                                                        new ModuleType[] {
                                                                              ModuleType.NOTE,
                                                                              ModuleType.CONTACT
                });
        this.moduleContext.registerModuleUILinkListener(
                                                        new InboxLinkListener(this),
                                                        new ModuleType[] {
                                                                              ModuleType.NOTE,
                                                                              ModuleType.INBOX
                });
        this.moduleContext.addModuleItemHandler(this, 3);

        this.localPrefs = this.userPreferences.getUserProperties(StoreType.LOCALSTORE);
        this.remotePrefs = this.userPreferences.getUserProperties(StoreType.REMOTESTORE);

        this.openWindows.loadPositions(this.localPrefs);
        applyFontSize(this.userPreferences.fontSize);
        applyColors();

        String string = this.remotePrefs.getString(null, "NoteViewType",
                                                        "0,0,0");
        String[] strs = StringUtils.split(string, ',');
        if (strs.length > 2) setGroupMode(NumberUtils.parseInt(
                                                                                strs[1], 0), NumberUtils.parseInt(strs[2], 0));

        this.columnHeader.loadColumns(this.remotePrefs, "NoteColumns");
    }

    /**
     * Removes the settings listener added in initialize, clears the preview and puts the filters
     * back to their field defaults. Open note windows are closed through an array copy of the
     * window list, each with doClose(false).
     */
    public void cleanup() {
        this.userPreferences.removeSettingsListener(this.mainPanel);

        this.previewPanel.reset();
        this.selectionLevel = 0;
        this.folderFilter = 0;
        this.statusFilter = 1;

        Object[] arrobject = this.openWindows.getWindows().toArray();

        for (Object obj : arrobject) ((WindowInterface) obj).doClose(false);
    }

    /**
     * Switches whose notes are shown. The active-user list sent to the server becomes just this
     * user, sharing is enabled only when it is the logged-in user, and the type filter resets.
     * Passing the user code as context makes refreshScreen skip its folder broadcast, so only a
     * local folder reload follows (or a deferred one while hidden), and refreshNotes then reloads
     * the list.
     */
    public void setCurrentUser(UserInfoData userInfoData) {
        this.currentUser = userInfoData;

        ArrayList arrayList = new ArrayList();
        arrayList.add(this.currentUser);
        updateActiveUsers(arrayList, new ArrayList(), true);

        this.shareButton
        .setEnabled(this.currentUser.getUserCode() == this.globalPool.getUserIDCode());

        this.folderFilter = 0;

        refreshScreen(RefreshType.UPDATEPREFFOLDERS,
                      this.currentUser.getUserCode());
        refreshNotes();
        this.columnHeader.setCurrentUser(this.currentUser);
    }

    UserInfoData getCurrentUser() {
        return this.currentUser;
    }

    void onUserListLoaded() {}

    /**
     * Another user's notes are read-only unless the low four bits of that user's access type equal
     * 2; the logged-in user's own notes are never read-only here.
     */
    boolean isCurrentUserReadOnly() {
        return (this.currentUser.getUserCode() != this.globalPool
                .getUserIDCode())
                && ((this.currentUser.getAccessType() & 0xf) != 2);
    }

    /**
     * With no note it falls back to the viewed owner's rule. Otherwise the owner's access type is
     * looked up, 0 when the owner is unknown, which makes the note read-only. An owner whose low
     * nibble is 2 still gets a read-only note when allowSharedEdit is set and status & 7 equals 3:
     * access 0x12 with status 3 gives true, with status 1 gives false.
     */
    boolean isNoteReadOnly(NoteRecord note) {
        if (note == null) return isCurrentUserReadOnly();

        UserInfoData userInfoData = findUserById(note.ownerCode);

        int i = userInfoData == null ? 0 : userInfoData.getAccessType();

        if (((i & 0xf) == 2) && this.userPreferences.allowSharedEdit
                && ((note.status & 7) == 3)) return true;

        return (i & 0xf) != 2;
    }

    /**
     * Editable when viewing one's own notes or when bit 0x80 of the viewed user's access type is
     * set; unlike isCurrentUserReadOnly it ignores the low nibble.
     */
    boolean isCurrentUserEditable() {
        return (this.currentUser.getUserCode() == this.globalPool
                .getUserIDCode())
                || ((this.currentUser.getAccessType() & 0x80) > 0);
    }

    /**
     * The local store gets the divider position and the collapse state; any other store type gets
     * the NoteViewType string, whose first field is always 0 (for example "0,3,0"), and the column
     * layout. initialize reads the same format back. The preview is told about the save in both
     * cases.
     */
    public void saveUserProperties(StoreType storeType) {
        if (storeType == StoreType.LOCALSTORE) {
            this.localPrefs.putInt(null, "NoteSplitPane2",
                                                  this.splitPane.getDividerLocation());
            saveCollapsedNodes();
        } else {
            String string = "0," + Integer.toString(getGroupMode()) + ','
                    + Integer.toString(getSortMode());
            this.remotePrefs.putString(null, "NoteViewType", string);
            this.columnHeader.savePrefs();
        }

        this.previewPanel.onPreferencesChanged(storeType);
    }

    /**
     * Reporting a zero preferred size keeps the panel's content from making the surrounding
     * container grow to fit it.
     */
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(0, 0);
    }

    /**
     * Only NoteRecord objects can pass, and the int argument is not read. Status filter 1 hides
     * status values above 2, a higher index keeps only status equal to index minus 2 (index 4
     * keeps status 2), and a non-zero folder filter must equal the note's type code.
     */
    public boolean matchesFilter(int i, Object object) {
        if ((object instanceof NoteRecord)) {
            NoteRecord note = (NoteRecord) object;

            if (this.statusFilter != 0) {
                if (this.statusFilter == 1) {
                    if (note.status > 2) return false;
                } else if (this.statusFilter - 2 != note.status) return false;
            }

            if ((this.folderFilter != 0) && (this.folderFilter != note.typeCode)) return false;

            return true;
        }

        return false;
    }

    /**
     * Reacts to server notifications by numeric code. Code 9 marks the owner's cached tables dirty
     * and schedules a cache refresh of this panel only when that owner is the viewed user. Code
     * 100 clears the dirty flag and schedules a user-cache refresh of the main panel only when the
     * held access type differs from a freshly loaded one. Code 37 marks dirty and refreshes when
     * either entry has an access type above 0. Other codes and args are ignored.
     */
    public void refreshCache(int msgCode, int userCode, String args[]) {
        switch (msgCode) {
        case 9:
            NoteDataSet.setTablesDirty(this.globalPool, userCode, true);

            if (userCode == this.currentUser.getUserCode()) this.moduleContext
                .scheduleRefresh(3, msgCode, userCode, this, RefreshType.REFRESHCACHE, null);
            break;
        case 100:
            NoteDataSet.setTablesDirty(this.globalPool, userCode, false);

            AccessEntry accessEntry1 = getAccessEntry(3, userCode);
            AccessEntry accessEntry2 =
                    this.userPreferences.loadAccessEntry(3, userCode, true);

            if (accessEntry1.accessType != accessEntry2.accessType) this.moduleContext
                .scheduleRefresh(3, msgCode, userCode, this.mainPanel,
                             RefreshType.REFRESHUSERCACHE, null);
            break;
        case 37:
            boolean changed = getAccessEntry(3, userCode).accessType > 0
                    || this.userPreferences.loadAccessEntry(3, userCode, true).accessType > 0;

            if (changed) {
                NoteDataSet.setTablesDirty(this.globalPool, userCode, true);
                this.moduleContext.scheduleRefresh(3, msgCode, userCode,
                                                         this.mainPanel, RefreshType.REFRESHUSERCACHE,
                                                         null);
            }
            break;
        default:
            break;
        }
    }

    /**
     * First broadcasts when needed: folder updates with a null context and custom-field updates
     * send code 37 for the logged-in user, account maintenance clears the own tables' dirty flag
     * and sends code 9, and REFRESHCACHE sends nothing. Then, while hidden, the work is only
     * flagged for onPanelShown; while showing, folder updates reload in the background, and
     * anything else saves the collapse state (only on the event dispatch thread, where Swing
     * components may be touched) and reloads the list.
     */
    @Override
    public void refreshScreen(RefreshType type,
                              Object context) {
        if ((type == RefreshType.UPDATEPREFFOLDERS)
                && ((context == null))) sendRefreshMessage(
                                                           37, 0,
                                                           this.globalPool.getUserIDCode());
        else if (type == RefreshType.UPDATEPREFCUSTOMFIELDS) sendRefreshMessage(
                                                                                37, 0,
                                                                                this.globalPool.getUserIDCode());
        else if (type != RefreshType.REFRESHCACHE)
            if (type == RefreshType.ACCOUNTMAINTENANCE) {
                NoteDataSet.setTablesDirty(this.globalPool,
                                                                this.globalPool.getUserIDCode(), false);
                sendRefreshMessage(9, 0,
                                   this.globalPool.getUserIDCode());
            }

        if (!isShowing()) {
            if (type == RefreshType.UPDATEPREFFOLDERS) this.pendingFolderRefresh = true;
            else this.pendingRefresh = true;
        } else if (type == RefreshType.UPDATEPREFFOLDERS) {
            reloadNotes(true);
        } else {
            if (SwingUtilities.isEventDispatchThread()) saveCollapsedNodes();

            refreshNotes();
        }
    }

    public void reconnectNotify() {
        this.mainPanel.refreshScreen(RefreshType.RECONNECTNOTIFY,
                                            null);
    }

    public ModuleType getModuleType() {
        return ModuleType.NOTE;
    }

    /**
     * Returns null for anything but NORMAL. The array always has three slots, but slots 1 and 2
     * are filled only for users subscribed to GOLD1, so other callers receive null entries in it.
     */
    public PluggablePanelInterface[] getPreferencePanels(
                                                                     PreferencePanelType preferencePanelType) {
        if (preferencePanelType != PreferencePanelType.NORMAL) return null;

        PluggablePanelInterface[] panels = new PluggablePanelInterface[3];
        panels[0] = new NoteOptionsPanel(this.moduleContext,
                                                                           this.globalPool.getUserIDCode(),
                                                                           this.userPreferences,
                                                                           this);

        if (this.userPreferences.isSubscribedUser("GOLD1", false, null,
                null)) {panels[1] = new NoteAdvancedPanel(3,
                                                                      this.moduleContext, this);
        panels[2] = new NoteSharingPanel(
                                                                                   this.globalPool.getUserIDCode(), this,
                                                                                   this.moduleContext);
                }

        return panels;
    }

    /**
     * Returns null when no note is selected. active is true only when this panel's frame is the
     * desktop's active frame and the panel is showing, and it goes to the list print panel. Both
     * print panels receive the visible notes and the selected notes; the detail panel gets the
     * note types as a new list.
     */
    public PluggablePanelInterface[] getPrintingPreferencePanels() {
        PluggablePanelInterface[] panels = new PluggablePanelInterface[2];

        if (getSelectedNote() == null) return null;

        boolean active =
                (this.moduleContext.getDesktopExtensions().getActiveFrame() == OptionPane
                .getFrameForComponent(this))
                        && isShowing();

        panels[0] = new NoteListPrintPanel(this.moduleContext,
                                                                             this.localPrefs, this.noteTypes,
                                                                             this.noteTreeModel.getVisibleNotes(),
                                                                             getSelectedNotes(), false,
                                                                             (RichTextPane) this.previewPanel.noteText,
                                                                             active);
        panels[1] = new NoteDetailPrintPanel(this.moduleContext, this.localPrefs, new ArrayList(Arrays.asList(this.noteTypes)),
                                                                               this.noteTreeModel.getVisibleNotes(), getSelectedNotes(), false, false);
        return panels;
    }

    String getQuickNoteText() {
        return LocaleUtils.getString("Resources/Note/LocaleInfo",
                                         "QuickNoteText");
    }

    WindowList getOpenWindows() {
        return this.openWindows;
    }

    /**
     * Unsaved notes, id 0, never match, so each new note gets its own window. Otherwise the first
     * open window whose detail panel holds a note with the same id is returned; each window in the
     * list is cast to hold a NoteDetailPanel.
     */
    final WindowInterface findOpenWindow(
                                               NoteRecord note) {
        if (note.id == 0) return null;

        for (WindowInterface window : this.openWindows.getWindows()) {
            if (((NoteDetailPanel) window.getDetailPanel()).getNote().id == note.id) return window;
        }

        return null;
    }

    /**
     * Returns the text of the type whose code matches, or an empty string when none does,
     * including when the wait times out with nothing loaded; the short timeout applies on the
     * event dispatch thread even when no types are loaded yet.
     */
    String getNoteTypeName(int typeCode) {
        // Wait longer for the note types when they are not loaded yet and we are off the EDT
        this.refreshWaiter
        .waitReady(((this.noteTypes.length != 0) || SwingUtilities
                    .isEventDispatchThread()) ? 1000
                                   : 30000);

        for (NoteTypeData noteType : this.noteTypes) {
            if (noteType.code == typeCode) return noteType.toString();
        }

        return "";
    }

    /**
     * Clears refreshWaiter so getNoteTypeName waits for this reload. In the background the task
     * goes to the module's thread pool; otherwise its run and Swing-update steps execute one after
     * the other on the calling thread, which openNoteWindow uses so the reload finishes before a
     * detail panel is created.
     */
    private void reloadNotes(boolean background) {
        this.refreshWaiter.setReady(false);

        BackgroundTask task = new ReloadNotesTask(this);

        if (background) this.moduleContext.getThreadPool().invokeInBackground(task);
        else {
            task.run();
            task.runSwingUpdate();
        }
    }

    /**
     * Read-only is decided per note, so the preview can be editable for one note and locked for
     * the next.
     */
    void refreshPreview(NoteRecord note) {
        this.previewPanel.showNote(note, isNoteReadOnly(note));
    }

    /**
     * Each field is null-checked, so the method tolerates being called before construction and
     * initialization have finished. The popup menu is updated on its own because it is not inside
     * this panel's component tree, and the quick search box is replaced by whatever recreate
     * returns.
     */
    @Override
    public void updateUI() {
        super.updateUI();

        if (this.mainMenu != null) SwingUtilities.updateComponentTreeUI(this.mainMenu);

        if (this.openWindows != null) this.openWindows.getWindows();

        if (this.noteTreeModel != null) {
            NoteNode node = this.noteTreeModel.findNoteNode(null,
                                                                               this.noteTreeModel.getRootNode());
            if (node != null) node.updateIcon(this.noteIcon);
        }

        if (this.userPreferences != null) applyFontSize(this.userPreferences.fontSize);
        if (this.quickSearchBox != null) this.quickSearchBox = this.quickSearchBox.recreate(this);
    }

    /**
     * The popup menu and the separate note windows lie outside this component tree, so the new
     * orientation is pushed to them explicitly.
     */
    @Override
    public void applyComponentOrientation(ComponentOrientation o) {
        super.applyComponentOrientation(o);

        if (this.mainMenu != null) this.mainMenu.applyComponentOrientation(o);
        this.openWindows.setOrientation(o);
    }

    // Notifies the other clients through the realtime server that note data changed
    private void sendRefreshMessage(int msgCode, int noteId, int userCode) {
        this.moduleContext
        .getMessengerModule()
        .sendMessageCmd(
                                309370,
                                150,
                                MessageFlags.REALTIMESERVER,
                                MessageStatus.DEFAULT,
                                "",
                                "V2\r" + Integer.toString(msgCode) + '\r' + Integer.toString(noteId)
                                + '\r' + Integer.toString(userCode) + '\r',
                                null, 0, true);
    }

    /**
     * Creates the components and the grid-bag layout of the search panel: the text field on row 2
     * with the search button at its end, the type combo on row 3, the expiry check box and from
     * date on row 4, and the to label and date on row 5. Labels sit in column 0 or 1, inputs span
     * columns 1 to 4 or 2 to 4. The search panel sits above the split pane and the status bar
     * below it.
     */
    private void buildLayout() {
        this.centerPanel = new JPanel();
        this.splitPane = new ModuleSplitPane(3, false);
        this.leftPanel = new PlainPanel();
        this.rightPanel = new PlainPanel();
        this.searchPanel = new HeaderPanel(false, true);
        this.typeCombo = new ModuleComboBox();
        this.textLabel = new LocalizedLabel();
        this.searchField = new SearchTextField();
        this.expiryFromDate = new DateField();
        this.searchButton = new SearchButton(this);
        this.expiryCheckBox = new LocalizedCheckBox();
        this.expiryToDate = new DateField();
        this.toLabel = new LocalizedLabel();
        this.typeLabel = new LocalizedLabel();
        this.statusBar = new JPanel();
        this.statusLabel = new LocalizedLabel(LabelStyle.STATUS);

        setLayout(new BorderLayout());

        this.centerPanel.setLayout(new BorderLayout());

        // 350 is only the starting divider position; screenLayoutChanged later applies the stored
        // one.
        this.splitPane.setDividerLocation(350);
        this.splitPane.setContinuousLayout(true);
        this.leftPanel.setLayout(new BorderLayout());

        this.splitPane.setLeftComponent(this.leftPanel);
        this.rightPanel.setLayout(new BorderLayout());

        this.splitPane.setRightComponent(this.rightPanel);
        this.centerPanel.add(this.splitPane, BorderLayout.CENTER);

        this.searchPanel.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 20, 0, 0);
        this.searchPanel.add(this.typeCombo, gridBagConstraints);

        this.textLabel.setLabelFor(this.searchField);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 20, 0, 0);
        this.searchPanel.add(this.textLabel, gridBagConstraints);

        this.searchField.setColumns(15);
        // The document caps the search text at 200 characters.
        this.searchField.setDocument(new LimitedDocument(200, false));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 20, 0, 0);
        this.searchPanel.add(this.searchField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;

        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        this.searchPanel.add(this.expiryFromDate, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(10, 10, 0, 20);
        // The button is the only cell with horizontal weight, so all spare width goes to the last
        // column and the inputs keep their preferred widths.
        this.searchPanel.add(this.searchButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(10, 20, 0, 0);
        this.searchPanel.add(this.expiryCheckBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;

        gridBagConstraints.insets = new Insets(10, 10, 10, 0);
        this.searchPanel.add(this.expiryToDate, gridBagConstraints);

        this.toLabel.setLabelFor(this.expiryToDate);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(10, 10, 10, 0);
        this.searchPanel.add(this.toLabel, gridBagConstraints);

        this.typeLabel.setLabelFor(this.searchField);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 20, 0, 0);
        this.searchPanel.add(this.typeLabel, gridBagConstraints);

        this.centerPanel.add(this.searchPanel, BorderLayout.NORTH);

        this.statusBar.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));
        // A single space gives the status label its text height before the first record count is
        // shown.
        this.statusLabel.setText(" ");
        this.statusBar.add(this.statusLabel);

        this.centerPanel.add(this.statusBar, BorderLayout.SOUTH);
        add(this.centerPanel, BorderLayout.CENTER);
    }

    /**
     * Uses only the lead selection path; a selected group row yields null.
     */
    NoteRecord getSelectedNote() {
        TreePath selectionPath = this.noteTable.getTree()
                .getSelectionPath();
        if ((selectionPath 
                != null) 
                && ((selectionPath.getLastPathComponent() instanceof NoteNode)))
            return ((NoteNode) selectionPath.getLastPathComponent()).note;

        return null;
    }

    /**
     * Group rows leave null slots that the final stream removes, so three selected rows with one
     * group row give an array of two notes. Never returns null.
     */
    NoteRecord[] getSelectedNotes() {
        TreePath[] selectionPaths = this.noteTable.getTree()
                .getSelectionPaths();

        if ((selectionPaths == null) || (selectionPaths.length == 0)) return new NoteRecord[0];

        NoteRecord[] notes = new NoteRecord[selectionPaths.length];

        for (int i = 0; i < selectionPaths.length; ++i) if ((selectionPaths[i].getLastPathComponent() instanceof NoteNode)) 
            notes[i] = ((NoteNode) selectionPaths[i].getLastPathComponent()).note;

        return Arrays.stream(notes).filter(Objects::nonNull).toArray(NoteRecord[]::new);
    }

    /**
     * Acts only on the platform popup trigger. On the table, a right-click on an unselected row
     * moves the selection there unless several rows are already selected, so a multi-row selection
     * survives the click; the note under the pointer, not the selection, then drives which items
     * are enabled. Unsaved notes count as no note.
     */
    void showPopupMenu(MouseEvent mouseEvent) {
        if (!mouseEvent.isPopupTrigger()) return;

        Point point = mouseEvent.getPoint();
        NoteRecord note = null;

        if (mouseEvent.getComponent() == this.noteTable) {
            int rowAtPoint = this.noteTable.rowAtPoint(point);

            if ((rowAtPoint != -1)
                    && (rowAtPoint != this.noteTable.getSelectedRow()) 
                    && (this.noteTable.getSelectedRowCount() <= 1)) this.noteTable.getTree().setSelectionPath(
                                                                                                             this.noteTable.getTree().getPathForRow(rowAtPoint));

            if (rowAtPoint != -1) {
                TreePath treePath = this.noteTable.getTree().getPathForRow(
                                                                                                   rowAtPoint);

                if ((treePath != null) && ((treePath.getLastPathComponent() instanceof NoteNode))) 
                    note = ((NoteNode) treePath.getLastPathComponent()).note;
            }
        } else note = getSelectedNote();

        if ((note != null) && (note.id == 0)) note = null;

        boolean sandboxRestricted = this.moduleContext.isSandboxRestricted();

        this.newNoteItem.setEnabled(!isNoteReadOnly(note));
        this.deleteItem.setEnabled((note != null) && !isNoteReadOnly(note));
        this.openItem.setEnabled(note != null);
        this.noteColorMenu
        .setVisible((note != null) && !isNoteReadOnly(note));

        // The colour index marks the matching radio item only when it lies within the submenu's
        // eight items; an index outside that range leaves the previous item marked.
        if ((note != null)
                && (note.colorIndex < this.noteColorMenu
                                                        .getMenuComponentCount())) ((JRadioButtonMenuItem) this.noteColorMenu
                                                                                                                         .getMenuComponent(note.colorIndex)).setSelected(true);

        this.categoriesItem.setEnabled((note != null)
                                                       && !isNoteReadOnly(note));
        this.forwardItem.setEnabled((note != null) && !sandboxRestricted);
        this.printItem.setEnabled(!sandboxRestricted);

        NoteRecord[] notes = note != null ? new NoteRecord[] {
                    note
        }
        : new NoteRecord[0];
        // Linked modules adjust their own popup items for the note under the pointer before the
        // menu appears.
        ModuleActionComponentLinkInterface[] modules = this.moduleContext
                .getModuleUILinks(ModuleType.NOTE);

        for (ModuleActionComponentLinkInterface link : modules){
            link.updateModuleUILinkItems(ItemType.POPUPMENU,this.mainMenu, this.globalPool.getUserIDCode(),notes);
        }
        UIHelper.showPopup(this.mainMenu, mouseEvent.getComponent(), point);
    }

    /**
     * For a new note the owner's access entry is loaded with arguments 9 and false. The header row
     * is refreshed in every case; with refresh set, other clients get code 9 with the note id and
     * owner, and the list reloads, or is flagged when hidden.
     */
    void onNoteSaved(NoteRecord note, boolean isNew, boolean refresh) {
        if (isNew) this.userPreferences.loadAccessEntry(9, note.ownerCode, false);

        this.columnHeader.refreshRow(note);

        if (refresh) {
            sendRefreshMessage(9, note.id, note.ownerCode);
            refreshScreen(RefreshType.NORMAL, null);
        }
    }

    void refreshOwnerAccess(NoteRecord note) {
        this.userPreferences.loadAccessEntry(9, note.ownerCode, true);
    }

    /**
     * Id 0 marks the record as unsaved throughout this class. ownerCode is passed in two argument
     * positions, along with the localized quick-note text, the logged-in user's code and the
     * preferred note colour index.
     */
    NoteRecord newNote(int ownerCode) {
        return new NoteRecord(0, 0, ownerCode, ownerCode,
                                          getQuickNoteText(), 0, "", 0, null, this.moduleContext
                                          .getGlobalPool().getUserIDCode(), 0, "", "",
                                          false, false, this.userPreferences.noteColorIndex, null,
                                          null, null, null, 0, 0, null);
    }

    /**
     * kind and folderCode are stored as tableRef and tableRefCode: moduleUILinkActionPerformed
     * passes kind 1 with a contact's code to link the note to that contact, and onNewNoteAction
     * passes kind 0 with the owner code.
     */
    NoteDetailPanel openNewNoteWindow(int ownerCode, int typeCode, int kind, int folderCode, ContactInfoData[] contacts, String categories) {

        NoteRecord note = newNote(ownerCode);
        note.tableRef = kind;
        note.tableRefCode = folderCode;

        return openNoteWindow(note, isNoteReadOnly(note), typeCode, contacts, categories);
    }

    /**
     * Opens the selected saved note, or a new one for ownerCode when nothing saved is selected. A
     * new note is refused with null when the owner's notes are read-only; an existing read-only
     * note still opens, locked.
     */
    NoteDetailPanel openSelectedNote(int ownerCode) {
        NoteRecord note;
        if ((this.selectedNote == null) || (this.selectedNote.id == 0))
            note = newNote(ownerCode);
        else note = new NoteRecord(this.selectedNote);

        if ((note.id == 0) && isNoteReadOnly(note)) return null;

        return openNoteWindow(note, isNoteReadOnly(note), 0, null, null);
    }

    /**
     * A pending folder refresh is done synchronously first so that reload completes before the
     * detail panel is built. A saved note that is already open has its window activated and its
     * existing panel returned, ignoring the other arguments. Otherwise a new detail panel is shown
     * and tracked in openWindows.
     */
    final NoteDetailPanel openNoteWindow(NoteRecord note, boolean readOnly, int typeCode, ContactInfoData[] contacts, String categoryValue) {
        if (this.pendingFolderRefresh) {
            this.pendingFolderRefresh = false;
            reloadNotes(false);
        }

        if (note.id != 0) {
            WindowInterface window = findOpenWindow(note);
            if (window != null) {
                window.activate();
                return (NoteDetailPanel) window.getDetailPanel();
            }
        }

        NoteDetailPanel detailPanel = new NoteDetailPanel(note,
                                                          getUserList(), this.userPreferences, this, typeCode, contacts, categoryValue, readOnly,
                                                          this.moduleContext);
        this.moduleContext.showWindowDetailPanel(OptionPane
                                                                  .getFrameForComponent(this), detailPanel,
                                                                  getOpenWindows());

        return detailPanel;
    }

    /**
     * Both date fields follow the check box state; the event itself is not read.
     */
    private void onExpiryCheckChanged(ActionEvent actionEvent) {
        this.expiryFromDate.setEnabled(this.expiryCheckBox.isSelected());
        this.expiryToDate.setEnabled(this.expiryCheckBox.isSelected());
    }

    /**
     * Does nothing until restoreCollapsedNodes has run once, so an expansion state that was never
     * restored cannot overwrite the stored one. The state is kept per group mode, under a key such
     * as NoteCollapsedNodesLevel1-2.
     */
    final void saveCollapsedNodes() {
        if (!this.collapseStateLoaded) return;

        String string = "NoteCollapsedNodesLevel1-" + this.groupMode;
        String string2 = this.noteTable.getExpandedState();
        this.userPreferences.getUserProperties(StoreType.LOCALSTORE).putString(null, string, string2);
    }

    /**
     * Sets the loaded flag before reading, which enables later saves; when nothing is stored, null
     * goes to expandFromSaved.
     */
    final void restoreCollapsedNodes() {
        this.collapseStateLoaded = true;

        String string = "NoteCollapsedNodesLevel1-" + this.groupMode;
        String string2 = this.userPreferences.getUserProperties(
                                                                                StoreType.LOCALSTORE).getString(null, string, null);
        this.noteTable.expandFromSaved(this.noteTreeModel
                                                     .getRootNode(), string2);
    }

    int getGroupMode() {
        return this.groupMode;
    }

    int getSortMode() {
        return this.sortMode;
    }

    /**
     * Group modes outside 0 to 4 fall back to 0; sortMode is stored without a check. Only the
     * popup's group menu is updated here; updateUIMainMenu syncs the View menu copy.
     */
    void setGroupMode(int groupMode, int sortMode) {
        if ((groupMode < 0) || (groupMode > 4)) groupMode = 0;

        this.groupMode = groupMode;
        this.sortMode = sortMode;

        applyGroupMenuState(this.groupByMenu);
    }

    /**
     * Relies on the layout built in setupMainMenuItems: five group items at indexes 0 to 4, a
     * separator at 5, ascending at 6 and descending at 7. With groupMode 2 and sortMode 1, items 2
     * and 8 - 2 + 1 = 7 are marked; with groupMode 0, item 6 is marked and both sort items are
     * disabled.
     */
    private void applyGroupMenuState(LocalizedMenu menu) {
        JRadioButtonMenuItem menuItem1 = (JRadioButtonMenuItem) menu
                .getMenuComponent(this.groupMode);
        if (!menuItem1.isSelected()) menuItem1.setSelected(true);

        // The last two entries are the ascending and descending sort items
        int i = menu.getMenuComponentCount() - 2;

        if (this.groupMode > 0) i += this.sortMode;

        JRadioButtonMenuItem menuItem2 = (JRadioButtonMenuItem) menu
                .getMenuComponent(i);
        if (!menuItem2.isSelected()) menuItem2.setSelected(true);

        ((JRadioButtonMenuItem) menu.getMenuComponent(menu
                                                                  .getMenuComponentCount() - 2))
                .setEnabled(this.groupMode > 0);

        ((JRadioButtonMenuItem) menu.getMenuComponent(menu
                                                                  .getMenuComponentCount() - 1))
                .setEnabled(this.groupMode > 0);
    }

    /**
     * Takes the trimmed text of whichever search input is in use: the search panel field when the
     * find toggle is on, otherwise the quick search box.
     */
    private void updateSearchText() {
        String string = !this.findToggleButton.isSelected() ? this.quickSearchBox
                .getText().trim() : this.searchField.getText()
                .trim();

        if (!string.equals(this.searchText)) {
            this.searchText = string;
        }
    }

    /**
     * Stores the untrimmed text, which refreshNotes then trims through updateSearchText. An
     * unchanged empty quick search skips the reload, while an unchanged non-empty one, or any
     * request from the search panel, still reloads.
     */
    private void onSearchChanged(boolean quickSearch) {
        String string = quickSearch ? this.quickSearchBox.getText()
                : this.searchField.getText();

        if (!string.equals(this.searchText)) this.searchText = string;
        else if (quickSearch && (string.length() == 0)) return;

        refreshNotes();
    }

    /**
     * Clears the deferred flag and asks the preview to confirm discarding edits before anything
     * else. Search mode is 2 when the find panel is open or there is search text, else 1. Dates
     * are sent only in mode 2 with the find panel open and the expiry box ticked; an invalid date
     * aborts without a reload, leaving the deferred flag already cleared.
     */
    private void refreshNotes() {
        this.pendingRefresh = false;
        this.previewPanel.confirmDiscardChanges();

        updateSearchText();

        Calendar fromCalendar = null;
        Calendar toCalendar = null;

        int searchMode = (this.findToggleButton.isSelected())
                || (this.searchText.length() > 0) ? 2 : 1;

        if ((searchMode == 2) && this.expiryCheckBox.isSelected()
                && (this.findToggleButton.isSelected())) {
            fromCalendar = this.expiryFromDate.getCalendar();
            toCalendar = this.expiryToDate.getCalendar();

            if (!this.expiryFromDate.validateDate(false, true, true,
                                                   LocaleUtils.getString(
                                                                                 "Resources/Note/LocaleInfo"
                                                                                 , "Note_Date_From")))
                            return;
            if (!this.expiryToDate.validateDate(false, true, true,
                                                 LocaleUtils.getString("Resources/Note/LocaleInfo",
                                                                           "To"))) return;
        }

        Date fromDate = fromCalendar != null ? fromCalendar.getTime() : null;
        Date toDate = toCalendar != null ? toCalendar.getTime()
        : null;

        // The type combo's index goes to the load task as is. Any open cell edit is stopped, which
        // commits it, before the selection is read, and the selected notes travel to
        // NoteListLoadTask together with the search inputs.
        int typeIndex = this.typeCombo.getSelectedIndex();

        this.noteTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.statusLabel.setText(LocaleUtils.getString(
                                                           "Resources/MainPackage/LocaleInfo",
                                                           "Refreshing._Please_wait..."));

        if (this.noteTable.isEditing()) this.noteTable.getCellEditor()
                                                                    .stopCellEditing();

        NoteRecord[] selectedNotes = getSelectedNotes();

        this.moduleContext.getThreadPool().invokeInBackground(
                                                                              new NoteListLoadTask(this, searchMode, typeIndex,
                                                                                                             fromDate, toDate, selectedNotes));
    }

    /**
     * Shows the model's note count and, only when more than one row is selected, the selected-row
     * count after ten spaces, for example 12 found and 3 selected; a single selection adds
     * nothing.
     */
    final void updateStatusLabel() {
        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append(this.noteTreeModel
                                            .getNoteCount()).append(' ')
        .append(LocaleUtils.getText("Record(s)_found"));

        int i = this.noteTable.getSelectedRowCount();
        if (i > 1) stringBuffer.append("          ").append(i)
        .append(' ').append(
                            LocaleUtils.getText("items_selected"));

        this.statusLabel.setText(stringBuffer.toString());
    }

    /**
     * Cancels rather than commits any open cell edit first. Group rows, unsaved notes and
     * read-only notes all leave null slots, and the array goes to confirmDelete with those nulls
     * still in it.
     */
    private void deleteSelectedNotes() {
        if (this.noteTable.isEditing()) this.noteTable.getCellEditor()
                .cancelCellEditing();

        TreePath[] selectionPaths = this.noteTable.getTree()
                .getSelectionPaths();

        if ((selectionPaths == null) || (selectionPaths.length == 0)) return;

        NoteRecord[] records = new NoteRecord[selectionPaths.length];

        for (int i = 0; i < selectionPaths.length; ++i) if ((selectionPaths[i]
                                                                 .getLastPathComponent() instanceof NoteNode)) {
            records[i] = ((NoteNode) selectionPaths[i]
                                             .getLastPathComponent()).note;
            if ((records[i].id == 0)
                    || (isNoteReadOnly(records[i])))
                records[i] = null;
        }

        confirmDelete(records, null);
    }

    /**
     * Shows a yes/no question on the desktop's active frame; the answer is handled by
     * DeleteConfirmCallback, which receives the records and the optional onTableCommit hook.
     */
    void confirmDelete(NoteRecord[] deleted, SaveRunnable onTableCommit) {
        OptionPane.showConfirm(
                                     this.moduleContext.getDesktopExtensions().getActiveFrame(),
                                     LocaleUtils.getString("Resources/Note/LocaleInfo",
                                                   "Are_you_sure_you_want_to_delete_selected_note(s)?"),
                                     LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
                                                   "Info"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                   1,
                                                   new DeleteConfirmCallback(this, deleted, onTableCommit), true);
    }

    /**
     * Runs only when selectedNote is a saved note; the deletion itself then uses the whole current
     * selection.
     */
    private void onDeleteAction(ActionEvent actionEvent) {
        if ((this.selectedNote != null) && (this.selectedNote.id != 0)) {
            deleteSelectedNotes();
            return;
        }
    }

    /**
     * Returns at once when not showing. While disconnected but not working offline it starts a
     * reconnect and returns, so pending refreshes and the toolbar update wait for a later showing.
     * Otherwise a pending folder reload runs in the background, a pending list refresh runs, and
     * the toolbar and table focus are updated.
     */
    public void onPanelShown(ComponentEvent componentEvent, boolean tabbed) {
        if (!isShowing()) return;

        this.previewPanel.ensureToolbar();
        this.moduleContext.modulePanelShown(this);

        if ((this.globalPool.isDisconnected())
                && (!this.globalPool.isWorkingOffline())) {
            ((GlobalPool) this.globalPool)
            .getConnection()
            .reconnect(true);

            return;
        }

        if (this.pendingFolderRefresh) {this.pendingFolderRefresh = false;
        reloadNotes(true);
        }

        if (this.pendingRefresh) refreshNotes();

        updateToolbarState();
        this.noteTable.requestFocusInWindow();
    }

    public void componentResized(ComponentEvent componentEvent) {}

    public void componentMoved(ComponentEvent componentEvent) {}

    public void componentHidden(ComponentEvent componentEvent) {}

    /**
     * Called once per loading phase: PHASE2 only adds link items from other modules, and any other
     * phase builds the popup menu and the menubar contributions from scratch. Popup and menubar
     * get separate item sets that share action commands, so both reach the same branches of
     * actionPerformed. The order in which items go into noteMenu is fixed because updateUIMainMenu
     * addresses them by index.
     */
    public List setupMainMenuItems(LoadingPhase loadingPhase) {
        if (loadingPhase == LoadingPhase.PHASE2) return addModuleLinkMenuItems();
        this.mainMenu = new ModulePopupMenu();
        
        this.newNoteItem = new LocalizedMenuItem(ActionFactory.createActionWithFlags("Resources/Note/LocaleInfo",
                                                                   "New_Note", "New_Note...", "NewAction", this, true,
                                                                   false, false), true);
        this.openItem = new LocalizedMenuItem(ActionFactory.createActionWithText("Resources/MainPackage/LocaleInfo",
                                                                "Open", "Open...", "EditNoteAction", this), true);
        this.deleteItem = new LocalizedMenuItem(ActionFactory.createActionWithText("Resources/MainPackage/LocaleInfo",
                                                                  "Delete", "Delete...", "DeleteNoteAction", this), true);
        this.noteColorMenu = new LocalizedMenu("Resources/Note/LocaleInfo",
                                                                  "Note_Color", null, false);

        this.groupByMenu = new LocalizedMenu("Resources/MainPackage/LocaleInfo",
                                                           "Group_By", null, false);

        this.categoriesItem = new LocalizedMenuItem(ActionFactory.createActionWithFlags("Resources/MainPackage/LocaleInfo",
                                                                      "Categories", "Categories...", "CategoryAction",
                                                                      this, true, false, false), true);
        this.forwardItem = new LocalizedMenuItem(ActionFactory.createActionWithText("Resources/MainPackage/LocaleInfo",
                                                                   "Forward_via_e-mail", "Forward_via_e-mail...", "ForwardAction",
                                                                   this), true);
        this.printItem = new LocalizedMenuItem(ActionFactory.createActionWithText("Resources/MainPackage/LocaleInfo",
                                                                 "Print", "Print...", "PrintAction", this), true);
        

        this.exportItem = new LocalizedMenuItem(ActionFactory.createAction(
                                                                  "Resources/MainPackage/LocaleInfo",
                                                                  "Export_to_Excel", "ExportToExcelAction", this));
        

        // Colour item n uses command NoteColorAction followed by n, and its position in
        // noteColorMenu equals n, which lets showPopupMenu select the item straight from
        // note.colorIndex.
        this.yellowColorItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/Note/LocaleInfo",
                                                             "Yellow", "NoteColorAction0", this));
        this.greenColorItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/Note/LocaleInfo",
                                                            "Green", "NoteColorAction1", this));
        this.blueColorItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/Note/LocaleInfo",
                                                           "Blue", "NoteColorAction2", this));
        this.redColorItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/Note/LocaleInfo",
                                                          "Red", "NoteColorAction3", this));
        this.whiteColorItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/Note/LocaleInfo",
                                                            "White", "NoteColorAction4", this));
        this.orangeColorItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/Note/LocaleInfo",
                                                             "Orange", "NoteColorAction5", this));
        this.cyanColorItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/Note/LocaleInfo",
                                                           "Cyan", "NoteColorAction6", this));
        this.magentaColorItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/Note/LocaleInfo",
                                                              "Magenta", "NoteColorAction7", this));

        ButtonGroup group = new ButtonGroup();
        group.add(this.yellowColorItem);
        group.add(this.greenColorItem);
        group.add(this.blueColorItem);
        group.add(this.redColorItem);
        group.add(this.whiteColorItem);
        group.add(this.orangeColorItem);
        group.add(this.cyanColorItem);
        group.add(this.magentaColorItem);
        
        ButtonGroup groupByGroup = new ButtonGroup();
        // Each group command number is one more than the group mode it selects: GroupByAction1
        // gives mode 0 (none) and GroupByAction5 gives mode 4.
        ActionRadioMenuItem emptyItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/Note/LocaleInfo", "None", "GroupByAction1", this));
        groupByGroup.add(emptyItem);
        this.groupByMenu.add(emptyItem);

        ActionRadioMenuItem noteTypeItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/Note/LocaleInfo", "Note_Type", "GroupByAction2", this));
        groupByGroup.add(noteTypeItem);
        this.groupByMenu.add(noteTypeItem);

        ActionRadioMenuItem categoryItem =  new ActionRadioMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Categories", "GroupByAction3", this));
        groupByGroup.add(categoryItem);
        this.groupByMenu.add(categoryItem);

        ActionRadioMenuItem linkedContactsItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Linked_Contacts", "GroupByAction4", this));
        groupByGroup.add(linkedContactsItem);
        this.groupByMenu.add(linkedContactsItem);

        ActionRadioMenuItem statusItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo","Status", "GroupByAction5", this));
        groupByGroup.add(statusItem);
        this.groupByMenu.add(statusItem);
        // The separator must stay between the five group items and the two sort items, since
        // applyGroupMenuState counts the sort items from the end of the menu.
        this.groupByMenu.add(new MenuSeparator());

        ButtonGroup sortGroup = new ButtonGroup();
        ActionRadioMenuItem sortAscendingItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "GroupBySortAscending", "GroupBySortAscendingAction",this));

        sortGroup.add(sortAscendingItem);
        this.groupByMenu.add(sortAscendingItem);

        ActionRadioMenuItem sortDescendingItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "GroupBySortDescending", "GroupBySortDescendingAction",this));

        sortGroup.add(sortDescendingItem);
        this.groupByMenu.add(sortDescendingItem);

        this.mainMenu.add(this.newNoteItem);
        this.mainMenu.add(this.openItem);
        this.mainMenu.add(this.deleteItem);

        this.mainMenu.add(new MenuSeparator());
        this.mainMenu.add(this.noteColorMenu);
        this.mainMenu.add(this.categoriesItem);

        this.mainMenu.add(new MenuSeparator());
        this.mainMenu.add(this.groupByMenu);

        this.mainMenu.add(new MenuSeparator());
        this.mainMenu.add(this.forwardItem);
        this.mainMenu.add(this.exportItem);
        this.mainMenu.add(this.printItem);
        
        

        this.noteColorMenu.add(this.yellowColorItem);
        this.noteColorMenu.add(this.greenColorItem);
        this.noteColorMenu.add(this.blueColorItem);
        this.noteColorMenu.add(this.redColorItem);
        this.noteColorMenu.add(this.whiteColorItem);
        this.noteColorMenu.add(this.orangeColorItem);
        this.noteColorMenu.add(this.cyanColorItem);
        this.noteColorMenu.add(this.magentaColorItem);

        ArrayList list = new ArrayList();
        // noteMenu, headersMenu and sortByMenu register this panel as update handler, and
        // updateUIMainMenu tells them apart by identity.
        this.noteMenu = new LocalizedMenu("Resources/Note/LocaleInfo", "Note", "NoteMenuAction", true);

        list.add(new ModuleActionComponentData(ParentType.MENUBAR, -1,this.noteMenu));
        this.noteMenu.setUpdateHandler(this);

        this.headersMenu = new LocalizedMenu("Resources/LocaleInfo", "Headers", "HeadersAction", false);

        list.add(new ModuleActionComponentData(ParentType.VIEW, -1, this.headersMenu));
        this.headersMenu.setUpdateHandler(this);

        this.sortByMenu = new LocalizedMenu("Resources/LocaleInfo", "Sort_by", "SortByMenuAction", false);

        list.add(new ModuleActionComponentData(ParentType.VIEW,-1, this.sortByMenu));
        this.sortByMenu.setUpdateHandler(this);

        ButtonGroup byGroup = new ButtonGroup();
        this.viewGroupByMenu = new LocalizedMenu("Resources/MainPackage/LocaleInfo", "Group_By",null, false);

        list.add(new ModuleActionComponentData(ParentType.VIEW,-1, this.viewGroupByMenu));

        ActionRadioMenuItem viewGroupByNoneItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/Note/LocaleInfo", "None", "GroupByAction1", this));

        byGroup.add(viewGroupByNoneItem);
        this.viewGroupByMenu.add(viewGroupByNoneItem);

        ActionRadioMenuItem viewGroupByNoteTypeItem = new ActionRadioMenuItem(ActionFactory.createAction(
                                                                             "Resources/Note/LocaleInfo",
                                                                             "Note_Type", "GroupByAction2", this));

        byGroup.add(viewGroupByNoteTypeItem);
        this.viewGroupByMenu.add(viewGroupByNoteTypeItem);

        ActionRadioMenuItem viewGroupByCategoriesItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Categories", "GroupByAction3", this));

        byGroup.add(viewGroupByCategoriesItem);
        this.viewGroupByMenu.add(viewGroupByCategoriesItem);

       
        ActionRadioMenuItem viewGroupByContactsItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Linked_Contacts", "GroupByAction4", this));

        byGroup.add(viewGroupByContactsItem);
        this.viewGroupByMenu.add(viewGroupByContactsItem);

        ActionRadioMenuItem viewGroupByStatusItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Status", "GroupByAction5", this));

        byGroup.add(viewGroupByStatusItem);
        this.viewGroupByMenu.add(viewGroupByStatusItem);

        this.viewGroupByMenu.add(new MenuSeparator());
        
        ButtonGroup viewSortGroup = new ButtonGroup();
        ActionRadioMenuItem viewSortAscendingItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "GroupBySortAscending", "GroupBySortAscendingAction",this));

        viewSortGroup.add(viewSortAscendingItem);
        this.viewGroupByMenu.add(viewSortAscendingItem);
        

        ActionRadioMenuItem viewSortDescendingItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "GroupBySortDescending", "GroupBySortDescendingAction",this));

        viewSortGroup.add(viewSortDescendingItem);
        this.viewGroupByMenu.add(viewSortDescendingItem);
        
        list.add(new ModuleActionComponentData(ParentType.VIEW, -1, new MenuSeparator()));

        this.searchToggle= new ActionCheckBoxMenuItem(ActionFactory.createActionWithFlags("Resources/LocaleInfo","Search_Bar", "Search_Bar", "FindToggleButtonAction", this,true, false, false));

        list.add(new ModuleActionComponentData(ParentType.VIEW,-1, this.searchToggle));

        //Note
        LocalizedMenuItem note =new LocalizedMenuItem(ActionFactory.createActionWithFlags("Resources/Note/LocaleInfo","New_Note", "New_Note...", "NewAction", this,true, false, false), true);

        // Menubar Note menu order: New 0, Open 1, Delete 2, separator 3, colour submenu 4,
        // Categories 5, separator 6, Forward 7, Export 8; updateUIMainMenu depends on these
        // indexes.
        this.noteMenu.add(note);
        LocalizedMenuItem noteOpen =new LocalizedMenuItem(ActionFactory.createActionWithText("Resources/MainPackage/LocaleInfo","Open", "Open...", "EditNoteAction", this), true);
        this.noteMenu.add(noteOpen);
        LocalizedMenuItem noteDelete = new LocalizedMenuItem(ActionFactory.createActionWithText("Resources/MainPackage/LocaleInfo","Delete", "Delete...", "DeleteNoteAction", this), true);
        this.noteMenu.add(noteDelete);
        this.noteMenu.add(new MenuSeparator());
        
        //colors menu
        LocalizedMenu noteColor1Menu = new LocalizedMenu("Resources/Note/LocaleInfo","Note_Color", null, false);

        this.noteMenu.add(noteColor1Menu);

        ButtonGroup noteColor1Group = new ButtonGroup();
        ActionRadioMenuItem noteColorYellow = new ActionRadioMenuItem(ActionFactory.createAction("Resources/Note/LocaleInfo","Yellow", "NoteColorAction0", this));
        noteColor1Menu.add(noteColorYellow);
        noteColor1Group.add(noteColorYellow);

        ActionRadioMenuItem noteColorGreen = new ActionRadioMenuItem(ActionFactory.createAction("Resources/Note/LocaleInfo","Green", "NoteColorAction1", this));
        noteColor1Menu.add(noteColorGreen);
        noteColor1Group.add(noteColorGreen);

        ActionRadioMenuItem noteColorblue = new ActionRadioMenuItem(ActionFactory.createAction("Resources/Note/LocaleInfo","Blue", "NoteColorAction2", this));
        noteColor1Menu.add(noteColorblue);
        noteColor1Group.add(noteColorblue);

        ActionRadioMenuItem noteColorRed = new ActionRadioMenuItem(ActionFactory.createAction("Resources/Note/LocaleInfo","Red", "NoteColorAction3", this));
        noteColor1Menu.add(noteColorRed);
        noteColor1Group.add(noteColorRed);

        ActionRadioMenuItem noteColorWhite = new ActionRadioMenuItem(ActionFactory.createAction("Resources/Note/LocaleInfo","White", "NoteColorAction4", this));
        noteColor1Menu.add(noteColorWhite);
        noteColor1Group.add(noteColorWhite);

        ActionRadioMenuItem noteColorOrange = new ActionRadioMenuItem(ActionFactory.createAction("Resources/Note/LocaleInfo","Orange", "NoteColorAction5", this));
        noteColor1Menu.add(noteColorOrange);
        noteColor1Group.add(noteColorOrange);

        ActionRadioMenuItem noteColorCyan = new ActionRadioMenuItem(ActionFactory.createAction("Resources/Note/LocaleInfo","Cyan", "NoteColorAction6", this));
        noteColor1Menu.add(noteColorCyan);
        noteColor1Group.add(noteColorCyan);

        ActionRadioMenuItem noteColorMagenta = new ActionRadioMenuItem(ActionFactory.createAction("Resources/Note/LocaleInfo","Magenta", "NoteColorAction7", this));
        noteColor1Menu.add(noteColorMagenta);
        noteColor1Group.add(noteColorMagenta);
       
        LocalizedMenuItem noteCategory = new LocalizedMenuItem(ActionFactory.createActionWithFlags("Resources/MainPackage/LocaleInfo","Categories", "Categories...", "CategoryAction", this,true, false, false), true);

        this.noteMenu.add(noteCategory);
        this.noteMenu.add(new MenuSeparator());

        LocalizedMenuItem noteForwardMail =new LocalizedMenuItem(ActionFactory.createActionWithText("Resources/MainPackage/LocaleInfo","Forward_via_e-mail", "Forward_via_e-mail...", "ForwardAction", this), true);

        this.noteMenu.add(noteForwardMail);

        LocalizedMenuItem noteExportToExcel = new LocalizedMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo","Export_to_Excel", "ExportToExcelAction", this));

        this.noteMenu.add(noteExportToExcel);
        return list;

    }

    /**
     * Returns an empty list and adds nothing when no module links to notes. Otherwise one shared
     * listener forwards any clicked link item to every linked module with the selected note, or
     * with none. Menu items whose parent is DEFAULT go straight into noteMenu and the rest are
     * returned for the host to place; popup items are collected first and appended to the popup
     * after the new separator.
     */
    private List addModuleLinkMenuItems() {
        ArrayList list = new ArrayList();

        ModuleActionComponentLinkInterface[] moduleLinks = this.moduleContext.getModuleUILinks(ModuleType.NOTE);

        if ((moduleLinks.length == 0)) return list;
        this.noteMenu.add(new MenuSeparator());
        this.mainMenu.add(new MenuSeparator());

        ActionListener menuLink = event -> {
            NoteRecord[] notes = new NoteRecord[0];
            if (getSelectedNote() != null) notes = new NoteRecord[] {
                        getSelectedNote()
            };

            for (ModuleActionComponentLinkInterface link : moduleLinks){
                
            link.moduleUILinkActionPerformed(event, this.globalPool.getUserIDCode(), notes, null);
            }
        };
        for (ModuleActionComponentLinkInterface link : moduleLinks) {

            ModuleActionComponentData[] menuItems = link.getModuleUILinkItems(ItemType.MENU, this.noteMenu);

            if (menuItems != null) for (ModuleActionComponentData data : menuItems) {
                if ((data.getComponent() instanceof AbstractButton)) {
                    AbstractButton btn = (AbstractButton) data.getComponent();
                    btn.addActionListener(menuLink);
                }
                if (data.getParentID() == ParentType.DEFAULT) this.noteMenu
                .add(data.getComponent());
                else list.add(data);
            }

            ModuleActionComponentData[] popupItems = link.getModuleUILinkItems(ItemType.POPUPMENU, this.mainMenu);

            if (popupItems != null) for (ModuleActionComponentData popup : popupItems){
                if ((popup.getComponent() instanceof AbstractButton)) {
                    AbstractButton btn = (AbstractButton) popup.getComponent();
                    btn.addActionListener(menuLink);
                }
                this.extraMenuComponents.add(popup.getComponent());
            }
        }

        for (JComponent component : (ArrayList<JComponent>) this.extraMenuComponents) this.mainMenu.add(component);

        return list;
    }

    /**
     * For VIEW it syncs the search toggle and, once a group mode exists, the View group menu. For
     * DEFAULT it rebuilds the headers or sort menu, or for the Note menu enables items by index
     * for the selected saved note, the same rules as showPopupMenu but driven by the selection
     * instead of a pointer position. Other parent types are ignored.
     */
    public void updateUIMainMenu(JMenu parent, ParentType parentId) {
        if (parentId == ParentType.VIEW) {
            this.searchToggle.setSelected(this.findToggleButton.isSelected());

            if (this.groupMode != -1) applyGroupMenuState(this.viewGroupByMenu);

            return;
        }

        if (parentId != ParentType.DEFAULT) return;

        if (parent == this.headersMenu) {
            this.columnHeader.buildHeadersMenu(this.headersMenu);
            return;
        }

        if (parent == this.sortByMenu) {
            this.columnHeader.buildSortMenu(this.sortByMenu);
            return;
        }

        NoteRecord note = getSelectedNote();
        if ((note != null) && (note.id == 0)) note = null;

        ((JMenuItem) parent.getMenuComponent(0)).setEnabled(!isNoteReadOnly(note));
        ((JMenuItem) parent.getMenuComponent(1)).setEnabled(note != null);
        ((JMenuItem) parent.getMenuComponent(2)).setEnabled((note != null) && !isNoteReadOnly(note));

        JMenu menuItem1 = (JMenu) parent.getMenuComponent(4);
        menuItem1.setVisible((note != null) && !isNoteReadOnly(note));

        if ((note != null)
                && (note.colorIndex < menuItem1
                                                    .getMenuComponentCount())) ((JRadioButtonMenuItem) menuItem1
                                                                                                                   .getMenuComponent(note.colorIndex)).setSelected(true);

        ((JMenuItem) parent.getMenuComponent(5)).setEnabled((note != null) && !isNoteReadOnly(note));
        ((JMenuItem) parent.getMenuComponent(7)).setEnabled(note != null);

        NoteRecord[] notes = note != null ? new NoteRecord[] {
                    note
        }
        : new NoteRecord[0];

        ModuleActionComponentLinkInterface[] modules = this.moduleContext
                .getModuleUILinks(ModuleType.NOTE);

        for (ModuleActionComponentLinkInterface m : modules) m.updateModuleUILinkItems(ItemType.MENU,
                                                                                                    this.noteMenu, this.globalPool.getUserIDCode(),
                                                                                                    notes);
    }

    /**
     * Adds a separator and a one-column grid holding a single create-note link; regionWidth sets
     * both the vertical padding and the row gap.
     */
    public void setupQuickLinks(JPanel panel, int regionWidth) {
        panel.add(new QuickLinkSeparator());

        PlainPanel quickLinkPanel = new PlainPanel();
        quickLinkPanel.setBorder(BorderFactory.createEmptyBorder(regionWidth, 10,
                                                                                       regionWidth, 10));
        
        quickLinkPanel.setLayout(new GridLayout(0, 1, 0, regionWidth));
        
        QuickLinkButton quickLink = new QuickLinkButton(
                                                                QuickLinkStyle.DEFAULT, 32);
        quickLink.setAction(ActionFactory.createPlainAction(
                                                               "Resources/Note/LocaleInfo", "Create_new_Note",
                                                               "NewAction", this));
        
        quickLink.setIconKey("Note16");
        quickLink.setHorizontalAlignment(SwingConstants.LEADING);

        quickLinkPanel.add(quickLink);
        panel.add(quickLinkPanel);
    }

    /**
     * Returns null for any phase but PHASE1. The find toggle has no action command and works
     * through its item listener, which shows or hides the search panel.
     */
    public List setupToolbarItems(LoadingPhase loadingPhase) {
        if (loadingPhase != LoadingPhase.PHASE1) return null;

        ArrayList arrayList = new ArrayList();
         
        this.newNoteButton = new ModuleToolbarButton();
        this.newNoteButton.setAction(ActionFactory.createActionWithText("Resources/Note/LocaleInfo","New_Note", "New_Note...", "NewAction", this));
        this.newNoteButton.setIconKey("Note/New");
        arrayList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR,-1, this.newNoteButton));

        arrayList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR,-1, new ToolbarSeparator()));

        this.openButton = new ModuleToolbarButton();
        this.openButton.setAction(ActionFactory.createActionWithText("Resources/Note/LocaleInfo","Open", "Open...", "EditNoteAction", this));
        this.openButton.setIconKey("Note/Open");
        arrayList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR,-1, this.openButton));

        this.deleteButton = new ModuleToolbarButton();
        this.deleteButton.setAction(ActionFactory.createActionWithText("Resources/Note/LocaleInfo","Delete", "Delete...", "DeleteNoteAction", this));
        this.deleteButton.setIconKey("Note/Delete");
        arrayList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR,-1, this.deleteButton));
        arrayList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR,-1, new ToolbarSeparator()));
        this.forwardButton = new ModuleToolbarButton();
        this.forwardButton.setAction(ActionFactory.createActionWithText("Resources/Note/LocaleInfo","Forward_via_e-mail", "Forward_via_e-mail...", "ForwardAction", this));
        this.forwardButton.setIconKey("Note/Forward");
        arrayList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR,-1, this.forwardButton));

        this.printButton = new ModuleToolbarButton();
        this.printButton.setAction(ActionFactory.createActionWithText("Resources/Note/LocaleInfo","Print", "Print...", "PrintAction", this));
        this.printButton.setIconKey("Note/Print");
        arrayList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR,-1, this.printButton));

        arrayList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR,-1, new ToolbarSeparator()));

        // The prefix CategoryTypeAction given here matches the actionPerformed branch that adds
        // the command's suffix as a category; the button's categories are set in loadUserList and
        // its enabled state in updateToolbarState.
        this.categoryButton = new CategoryToolbarButton(ActionFactory.createActionWithFlags(
                                                                        "Resources/MainPackage/LocaleInfo",
                                                                        "Categories", "Categories...", "CategoryAction", this,
                                                                        true, false, false), "CategoryTypeAction",
                                                                        this, this.moduleContext,
                                                                        ViewType.NOTE);
        arrayList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR,-1, this.categoryButton));
        arrayList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR,-1, new ToolbarSeparator()));

        this.findToggleButton = new ModuleToolbarToggleButton();
        this.findToggleButton.setAction(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Find", null, null));
        this.findToggleButton.setIconKey("Note/Find");

        this.findToggleButton.addItemListener(event -> onFindToggled(event));
        this.findToggleButton.setToolTipKey("Resources/MainPackage/LocaleInfo",
                                               "Find");
        arrayList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR,-1, this.findToggleButton));

        return arrayList;
    }

    /**
     * Reads selectedNote rather than the live selection, so it must run after valueChanged assigns
     * that field. An unsaved or missing note disables all five buttons, and print and forward are
     * also off in sandbox-restricted mode; the New button is not touched.
     */
    void updateToolbarState() {
        NoteRecord note = this.selectedNote;

        if ((note != null) && (note.id == 0)) note = null;

        boolean sandboxRestricted = this.moduleContext.isSandboxRestricted();

        this.openButton.setEnabled(note != null);
        this.deleteButton.setEnabled(note != null);
        this.categoryButton.setEnabled(note != null);
        this.printButton.setEnabled((note != null) && !sandboxRestricted);
        this.forwardButton.setEnabled((note != null) && !sandboxRestricted);
    }

    /**
     * Creates the quick search box and both filter combos; setSearchVisible, refreshNotes and
     * setCurrentUser dereference these, so this must run before them.
     */
    void buildSearchBar(JPanel searchBar) {
        this.quickSearchBox = QuickSearchField.create(this, null);

        searchBar.add(this.quickSearchBox);
        searchBar.add(Box.createHorizontalStrut(10));

        this.statusCombo = new ModuleComboBox();
        this.folderCombo = new ModuleComboBox();

        LocalizedLabel label = new LocalizedLabel();
        label.setLocalizedText("Resources/Note/LocaleInfo", "Note_Type:");
        label.setLabelFor(this.folderCombo);

        searchBar.add(label);
        searchBar.add(Box.createHorizontalStrut(4));
        
        this.folderCombo.setRenderer(new FolderComboRenderer());
        this.folderCombo.setRequestFocusEnabled(false);
        this.folderCombo.setPreferredWidth(180);
        this.folderCombo.setPopupWidth(300);
        this.folderCombo.setMaximumRowCount(30);
        this.folderCombo.setActionCommand("FolderComboAction");
        this.folderCombo.addActionListener(this);
        searchBar.add(this.folderCombo);
        searchBar.add(Box.createHorizontalStrut(10));

        LocalizedLabel statusLabel = new LocalizedLabel();
        statusLabel.setLocalizedText("Resources/LocaleInfo", "View:");
        statusLabel.setLabelFor(this.statusCombo);
        searchBar.add(statusLabel);
        searchBar.add(Box.createHorizontalStrut(4));

        this.statusCombo.setRequestFocusEnabled(false);

        ArrayComboBoxModel comboModel = new ArrayComboBoxModel(ResourceLocator
                                                             .getStringArray("NoteStatusText"), false);
        this.statusCombo.setModel(comboModel);
        // Inserting All_Active and then All at index 0 orders the combo as All, All_Active, then
        // the NoteStatusText entries, so index 1 matches the default statusFilter and
        // matchesFilter's index-minus-2 rule lines up with the status values.
        this.statusCombo.insertItemAt(LocaleUtils.getString(
                                                                    "Resources/LocaleInfo", "All_Active"), 0);
        this.statusCombo.insertItemAt(LocaleUtils.getString(
                                                                    "Resources/LocaleInfo", "All"), 0);
        this.statusCombo.setSelectedIndex(1);
        // The listener is added after the initial selection, so choosing index 1 above does not
        // fire ViewTypeAction.
        this.statusCombo.setActionCommand("ViewTypeAction");
        this.statusCombo.addActionListener(this);
        searchBar.add(this.statusCombo);
        searchBar.add(Box.createHorizontalStrut(10));

        this.shareButton = new ShareButton(3, this);
        searchBar.add(this.shareButton);

        this.statusCombo.setOpaque(false);
        this.folderCombo.setOpaque(false);

        this.statusCombo.putClientProperty("JComponent.sizeVariant", "small");
        this.folderCombo.putClientProperty("JComponent.sizeVariant", "small");
    }

    /**
     * The digits after GroupByAction, minus one, give the mode; an unparsable suffix takes the
     * default 1 and so mode 0. The mode is assigned directly without setGroupMode's range check,
     * then the popup group menu and the list are refreshed.
     */
    private void onGroupByAction(ActionEvent actionEvent) {
        this.groupMode = (NumberUtils.parseInt(
                                                              actionEvent.getActionCommand()
                                                              .substring("GroupByAction".length()), 1) - 1);

        applyGroupMenuState(this.groupByMenu);

        refreshScreen(RefreshType.NORMAL, null);
    }

    /**
     * The ascending command gives sort mode 0 and any other command routed here gives 1.
     */
    private void onSortOrderAction(ActionEvent actionEvent) {
        this.sortMode = (actionEvent.getActionCommand() == "GroupBySortAscendingAction" ? 0 : 1);

        applyGroupMenuState(this.groupByMenu);

        refreshScreen(RefreshType.NORMAL, null);
    }

    private void onFindToggled(ItemEvent itemEvent) {
        setSearchVisible(this.findToggleButton.isSelected());
    }

    /**
     * The search panel and the quick search box are shown alternately. Opening the panel copies
     * the current search text into its field; closing it clears the quick box and the stored text,
     * so no hidden filter carries over. The list refreshes either way.
     */
    private void setSearchVisible(boolean f) {
        this.searchPanel.setVisible(f);

        if (this.findToggleButton.isSelected()) this.searchField.requestFocus();

        this.quickSearchBox.setVisible(!f);
        this.mainPanel.validate();

        if (f) this.searchField.setText(this.searchText);
        else {
            this.quickSearchBox.clear();
            this.searchText = "";
        }

        refreshScreen(RefreshType.NORMAL, null);
    }

    /**
     * Only when the GOLD1 check passes, called with a message and the parent frame, is a
     * preference dialog shown, holding the sharing panel alone.
     */
    private void showGoldPreferences() {
        if (!this.userPreferences.isSubscribedUser("GOLD1", true,
                                                   LocaleUtils.getString(
                                                                                 "Resources/LocaleInfo",
                                                                                 "This_feature_is_only_available_in_the_UVC_Gold_Edition."),
                                                                 OptionPane.getFrameForComponent(this)))
                return;

        NoteSharingPanel panel = new NoteSharingPanel(
                                                                    this.globalPool.getUserIDCode(), this,
                                                                    this.moduleContext);
        PluggablePanelInterface[] panels = new PluggablePanelInterface[1];
        panels[0] = panel;

        this.moduleContext.showPreferenceDialog(OptionPane
                                                                 .getFrameForComponent(this), panels, null);
    }

    /**
     * Routes each command string to its handler. The two filter commands are ignored while
     * updatingFilters is set; otherwise they copy the combo state into statusFilter or
     * folderFilter and refresh. Prefixed commands carry a suffix: NoteColorAction5 applies colour
     * index 5, an unparsable suffix gives 0, and CategoryTypeAction plus a name adds that category
     * to each selected note.
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        String string = actionEvent.getActionCommand();

        if (string == "FindToggleButtonAction") this.findToggleButton.doClick();
        else if ((string == "NewAction") || (string == "NewNoteAction")) onNewNoteAction(actionEvent);
        else if (string == "EditNoteAction") onOpenAction(actionEvent);
        else if (string == "DeleteNoteAction") onDeleteAction(actionEvent);
        else if (string == "ViewTypeAction") {
            if (this.updatingFilters) return;

            this.statusFilter = this.statusCombo.getSelectedIndex();

            refreshScreen(RefreshType.NORMAL, null);
        } else if (string == "ShareAction") showGoldPreferences();
        else if (string == "FolderComboAction") {
            if (this.updatingFilters) return;

            // The folder combo's selected item is cast to NoteTypeData, and its code becomes the
            // type filter.
            NoteTypeData data = (NoteTypeData) this.folderCombo
                    .getSelectedItem();
            this.folderFilter = data.code;

            refreshScreen(RefreshType.NORMAL, null);
        } else if (string.startsWith("GroupByAction")) onGroupByAction(actionEvent);
        else if ((string == "GroupBySortAscendingAction")
                || (string == "GroupBySortDescendingAction")) onSortOrderAction(actionEvent);
        else if (string.startsWith("NoteColorAction")) applyNoteColor(NumberUtils
                                                                                       .parseInt(
                                                                                          string.substring(
                                                                                                                "NoteColorAction".length()), 0));
        else if (string == "CategoryAction") openCategoryDialog(actionEvent);
        else if (string.startsWith("CategoryTypeAction")) applyCategories(
                                                                             getSelectedNotes(), string.substring(
                                                                                                                  "CategoryTypeAction".length()),
                                                                                                                  true);
        else if (string == "ForwardAction") emailNote(getSelectedNote());
        else if (string == "PrintAction") printNote(actionEvent);
        else if (string == "ExportToExcelAction") this.noteTable.exportToExcel(this,
                                                                               this.moduleContext
                                                                               .getDesktopExtensions()
                                                                               .getGlassPaneParent(this));
        else if (string == "FindAction") onSearchChanged(false);
        else if (string == "QuickFindAction") onSearchChanged(true);
        else if (string == "SearchExpiryDateCheckBoxAction") onExpiryCheckChanged(actionEvent);
    }

    /**
     * Loads the note's stored rich content into a scratch RichTextPane only to pull out its plain
     * text, which becomes the mail body; the subject is the localized prefix plus the description.
     * Any throwable, such as a bad document offset, is passed to UVCLogger.
     */
    void emailNote(NoteRecord note) {
        if (note == null) return;

        try {
            RichTextPane textPane = new RichTextPane();
            textPane.setContent(note.text);

            setCursor(null);

            String string = textPane.getDocument()
                    .getText(0, textPane.getDocument().getLength());
            this.moduleContext.getBrowserHandler().sendMail(null,
                                                                          new ArrayList(), LocaleUtils.getString(
                                                                                                                         "Resources/Note/LocaleInfo", "UVC_Note:")
                                                                                                                         + ' ' + note.description, string, null, true, false);
        } catch (Throwable throwable) {
            UVCLogger.log(throwable, null, true);
        }
    }

    /**
     * When nothing is selected getPrintingPreferencePanels returns null, and that null is what the
     * print dialog receives.
     */
    void printNote(ActionEvent actionEvent) {
        this.moduleContext
        .showPrintDialog(
                                         OptionPane.getFrameForComponent(this),
                                         getPrintingPreferencePanels(), false,
                                         null);
    }

    /**
     * The categories array is aligned with notes and holds null for unsaved notes. Once the dialog
     * is accepted, the first index whose non-null new value differs from the original triggers one
     * background update of column 23 for all selected notes with the dialog's values, so unchanged
     * notes are written as well; when nothing differs, nothing is saved.
     */
    void openCategoryDialog(ActionEvent actionEvent) {
        final NoteRecord[] notes = getSelectedNotes();
        if (notes.length == 0) return;

        String[] categories = new String[notes.length];
        for (int i = 0; i < categories.length; ++i) 
            if ((notes[i] != null) && (notes[i].id != 0))  
                categories[i] = notes[i].categories;

        final CategorySelectionDialog dialog = new CategorySelectionDialog(
                                                                                     OptionPane.getFrameForComponent(this), false,
                                                                                     ViewType.NOTE, categories, this.moduleContext);

        Runnable onSuccess = () -> {
            if (!dialog.isAccepted()) return;

            String[] selected = dialog.getSelectedCategories();

            for (int k = 0; k < selected.length; ++k) if ((selected[k] != null)
                    && (!selected[k].equals(categories[k]))) {
                updateNotesInBackground(notes, selected, 23, this);
                return;
            }
            
        };
        dialog.showDialog(this.moduleContext.getDesktopExtensions()
                .getGlassPaneParent(this), onSuccess, false);
    }

    /**
     * Each note gets its own update task that adds or removes one category in its current list;
     * actionPerformed calls it only with add set.
     */
    void applyCategories(NoteRecord[] notes, String category,boolean add) {
        for (NoteRecord note : notes) {
            String currentCategories = note.categories;
            String updatedCategories;
            if (!add) {updatedCategories = CategorySelectionDialog.removeCategory(currentCategories, category);
            } else {updatedCategories = CategorySelectionDialog.addCategory(currentCategories, category);
            }
            updateNoteField(new NoteRecord[] { note },
                                            updatedCategories, 23);
        }
    }

    /**
     * Writes the colour index as a string into column 25 of all selected notes; with none selected
     * nothing happens.
     */
    private void applyNoteColor(int colorIndex) {
        NoteRecord[] notes = getSelectedNotes();

        if (notes.length == 0) return;

        updateNoteField(notes, Integer.toString(colorIndex), 25);
    }

    private void onOpenAction(ActionEvent actionEvent) {
        openSelectedNote(getCurrentUser().getUserCode());
    }

    /**
     * For a note row returns its parent group, for a group row the group itself, and null with no
     * selection.
     */
    GroupNode getSelectedFolder() {
        TreePath path = this.noteTable.getTree().getSelectionPath();

        if (path == null) return null;

        if ((path
                .getLastPathComponent() instanceof NoteNode))
            return ((NoteNode) path.getLastPathComponent())
            .getParentNode();

        return (GroupNode) path.getLastPathComponent();
    }

    /**
     * Closes any open menu path first. When grouped by type (mode 1), a selected group whose name
     * equals a note type's text presets that type code; when grouped by category (mode 2), the
     * group's name becomes the initial category. Other modes or a root selection give type 0 and
     * no category, and the note opens as kind 0 with the viewed owner's code as reference.
     */
    private void onNewNoteAction(ActionEvent actionEvent) {
        MenuSelectionManager menuSelectionManager = MenuSelectionManager
                .defaultManager();
        menuSelectionManager.clearSelectedPath();

        int typeCode = 0;
        String categories = null;

        if (this.groupMode == 1) {
            GroupNode folder = getSelectedFolder();

            if ((folder != null)
                    && (folder != this.noteTreeModel.getRoot())) {
                String string = folder.toString();

                for (NoteTypeData noteType : this.noteTypes) {
                    if (!noteType.toString().equals(string)) continue;

                    typeCode = noteType.code;

                    break;
                }
            }
        } else if (this.groupMode == 2) {
            GroupNode folder = getSelectedFolder();

            if ((folder != null)
                    && (folder != this.noteTreeModel.getRoot())) categories = folder.toString();
        }

        openNewNoteWindow(getCurrentUser().getUserCode(), typeCode, 0, getCurrentUser().getUserCode(), null, categories);
    }

    @Override
    public void keyTyped(KeyEvent keyEvent) {
    }

    /**
     * Delete keys act only while no cell is being edited, while Enter opens the selected note in
     * either case; both consume the event so later key handling does not act on it again.
     */
    @Override
    public void keyPressed(KeyEvent keyEvent) {
        int i = keyEvent.getKeyCode();

        if ((!this.noteTable.isEditing()) && (UIHelper.isDeleteKey(i))) {
            deleteSelectedNotes();

            keyEvent.consume();
        } else if (i == KeyEvent.VK_ENTER) {
            openSelectedNote(getCurrentUser().getUserCode());
            keyEvent.consume();
        }
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
    }

    /**
     * Falls back to a new note for the viewed owner when nothing is selected. A note with id 0
     * gets a description made of the localized prefix and the current date and time, and its text
     * set to the body; the body is then written to column 24 in the background.
     */
    void saveNoteBody(String body) {
        DateFormat dateFormat = LocaleUtils.getDateTimeFormat();
        
        NoteRecord record;
        
        if (this.selectedNote == null) record = newNote(getCurrentUser().getUserCode());
        
        else record = this.selectedNote;
        
        if (record.id == 0) {
            record.description = (LocaleUtils.getString("Resources/Note/LocaleInfo", "UVC_Note:") + ' '+ dateFormat.format(Calendar.getInstance().getTime()));
            record.text = body;
        }
        
        updateNoteField(new NoteRecord[] { record }, body, 24);
    }

    /**
     * Code 0 means no user. The logged-in user's code always resolves to the My Notes entry; other
     * codes are searched in getUserList, which may load the list on first use.
     */
    final UserInfoData findUserById(int userCode) {
        if (userCode == 0) return null;

        if (this.globalPool.getUserIDCode() == userCode) return getMyNotesUser();

        for (UserInfoData userInfo : (List<UserInfoData>) getUserList())
            if (userInfo.getUserCode() == userCode) return userInfo;

        return null;
    }

    /**
     * Queries the single note with the item's reference code for its owner. For another owner's
     * note with local caching on, that owner's tables are marked dirty first; if the first query
     * finds nothing and caching is on, the remote query is tried. Returns null for reference code
     * 0 or when neither query returns a row.
     */
    private NoteRecord findNoteForItem(ModuleItemData moduleItem) {
        if (moduleItem.getTableRefCode() == 0) return null;

        NoteDataSet noteDataSet = new NoteDataSet(1,
                                                  moduleItem.getOwnerUserCode(), 0,moduleItem.getTableRefCode(), 
                                                  this.moduleContext);
        NoteRecord note = null;

        if ((this.globalPool.isLocalCachingEnabled())
                && (getCurrentUser()
                                     .getUserCode() != moduleItem
                                     .getOwnerUserCode())) NoteDataSet.setTablesDirty(this.globalPool,
                                                                                    moduleItem.getOwnerUserCode(), true);

        ResultSetInterface rsInterface = noteDataSet.query();

        if (rsInterface != null) {
            if (rsInterface.moveNext()) note = NoteRecord.fromResultSet(rsInterface,moduleItem.getOwnerUserCode(), this.globalPool);
            rsInterface.close();
        }

        if ((note == null) && (this.globalPool.isLocalCachingEnabled())) {
            rsInterface = noteDataSet.queryRemote();
            if (rsInterface != null) {
                if (rsInterface.moveNext()) note = NoteRecord.fromResultSet(rsInterface,moduleItem.getOwnerUserCode(), this.globalPool);

                rsInterface.close();
            }
        }

        return note;
    }

    /**
     * Opens the note read-only when the caller asks or the note's own rule says so, and gives the
     * commit hook to the window's panel, including an already open one. Returns false when the
     * note cannot be found.
     */
    @Override
    public boolean openItem(ModuleItemData moduleItem, boolean readOnly,SaveRunnable onTableCommit) {
        NoteRecord note = findNoteForItem(moduleItem);

        if (note != null) {
            NoteDetailPanel detailPanel = openNoteWindow(note, readOnly || isNoteReadOnly(note), 0, null, null);
            detailPanel.setSaveRunnable(onTableCommit);

            return true;
        }

        return false;
    }

    public boolean deleteItems(ModuleItemData[] arrModuleItems,Runnable doOnTableCommit) {
        return false;
    }

    /**
     * Builds one item per call: a New Note for Contact menu item for menu and popup requests, or a
     * New Note toolbar button for toolbar requests, both with no listener and firing
     * NewContactLinkNoteAction. A host attaches its own listener, as addModuleLinkMenuItems does
     * here, which calls moduleUILinkActionPerformed. The array is kept per container; for other
     * item types its only slot stays null.
     */
    @Override
    public ModuleActionComponentData[] getModuleUILinkItems(ItemType itemType, Object containerObject) {
        ModuleActionComponentData[] items = new ModuleActionComponentData[1];
        if ((itemType == ItemType.MENU)
                || (itemType == ItemType.POPUPMENU)) {
            LocalizedMenuItem moduleUILinkItem = new LocalizedMenuItem(ActionFactory.createAction("Resources/Note/LocaleInfo","New_Note_for_Contact", "NewContactLinkNoteAction", null));

            items[0] = new ModuleActionComponentData(ParentType.DEFAULT,-1, moduleUILinkItem);
        } else if (itemType == ItemType.TOOLBAR) {
            ModuleToolbarButton moduleUILinkAction = new ModuleToolbarButton();
            moduleUILinkAction.setAction(ActionFactory.createPlainActionWithText("Resources/Note/LocaleInfo","New_Note", "New_Note...", "NewContactLinkNoteAction", null));
            moduleUILinkAction.setIconKey("Note/New");
            items[0] = new ModuleActionComponentData(ParentType.TOOLBARS,-1, moduleUILinkAction);
        }

        this.moduleLinkItems.put(containerObject, items);

        return items;
    }

    /**
     * Forgets the items stored for that container; the item type is not read.
     */
    public void releaseModuleUILinkItems(ItemType itemType,
                                         Object forModule) {
        this.moduleLinkItems.remove(forModule);
    }

    /**
     * Chooses the owner: the preference's default user when set, else the caller's code, falling
     * back to the logged-in user when that owner is unknown or its access type's low nibble is not
     * 2. With contacts selected the note is linked as kind 1 to the first contact; otherwise as
     * kind 0 to the owner. selections is cast to a ContactInfoData array.
     */
    @Override
    public void moduleUILinkActionPerformed(ActionEvent actionEvent, int userCode, Object[] selections, SaveRunnable onTableCommit) {
        if (actionEvent.getActionCommand().equals( "NewContactLinkNoteAction")) {
            if (this.userPreferences.defaultUserCode != 0) userCode = this.userPreferences.defaultUserCode;
            
            UserInfoData userInfo = findUserById(userCode);
            
            if ((userInfo == null)
                    || ((userInfo.getAccessType() & 0xF) != 2)) userCode = this.globalPool.getUserIDCode();
            
            ContactInfoData[] contacts = (ContactInfoData[]) selections;
            NoteDetailPanel noteDetailPanel;
            
            if ((contacts != null) && (contacts.length > 0)) noteDetailPanel = openNewNoteWindow(userCode, 0, 1,
                                                                                                                 contacts[0].getCode(),
                                                                                                                 contacts, null);
            else noteDetailPanel = openNewNoteWindow(userCode, 0, 0, userCode, null, null);
            
            noteDetailPanel.setSaveRunnable(onTableCommit);
        }
    }

    /**
     * Enables the stored item only when there is a selection; containers without stored items are
     * ignored. selections must not be null.
     */
    @Override
    public void updateModuleUILinkItems(ItemType itemType, Object forModule, int userCode, Object[] selections) {
        ModuleActionComponentData[] items = (ModuleActionComponentData[]) this.moduleLinkItems
                .get(forModule);

        if (items != null) items[0].getComponent()
            .setEnabled(selections.length > 0);
    }

    /**
     * Checks the field, then checks again under cacheLock before calling loadUserList, which takes
     * the same lock again and returns the list it built.
     */
    List getUserList() {
        if (this.userList == null) synchronized (this.cacheLock) {
            if (this.userList == null) return loadUserList();
        }

        return this.userList;
    }

    /**
     * Built the first time it is requested, from the first and last name and the localized My
     * Notes label; later name changes do not reach it.
     */
    UserInfoData getMyNotesUser() {
        if (this.myNotesUser == null) this.myNotesUser = new UserInfoData(0,
                                                                                          this.globalPool.getUserIDCode(), LocaleUtils
                                                                                          .getString("Resources/LocaleInfo", "My_Notes")
                                                                                                    , this.userPreferences.firstName
                                                                                                    + ' '
                                                                                                    + this.userPreferences.lastName,
                                                                                                    this.userPreferences.userName, null, 0, "",
                                                                                                    2, 0);

        return this.myNotesUser;
    }

    /**
     * Before a subscribed list load has filled accessEntries, the entry is loaded directly;
     * afterwards an unknown user gets a new entry with access type 0, which refreshCache treats as
     * no access.
     */
    AccessEntry getAccessEntry(int moduleType, int userCode) {
        if (this.accessEntries == null) return this.userPreferences
        .loadAccessEntry(moduleType, userCode, true);

        for (AccessEntry accessEntry : this.accessEntries) if (accessEntry.userCode == userCode) return accessEntry;

        return new AccessEntry(userCode, 0, null);
    }

    CategoryData[] getCategories() {
        return this.categories;
    }

    /**
     * Under cacheLock it refreshes the note categories, and the category button if it exists,
     * then, for GOLD1 subscribers only, keeps messenger users that have an access entry, copying
     * the access type onto them and appending a localized read-only marker when its low nibble is
     * not 2. The list is sorted and the My Notes user is put in front, so index 0 is always the
     * logged-in user; the column header receives the same users.
     */
    ArrayList loadUserList() {
        ArrayList arrayList;
        synchronized (this.cacheLock) {
            this.categories = this.moduleContext.getUserPreferenceData()
                    .getCategoryData(ViewType.NOTE);

            if (this.categoryButton != null) this.categoryButton
            .setCategories(this.categories);

            arrayList = new ArrayList();

            if (this.userPreferences.isSubscribedUser("GOLD1", false,
                    null, null)) {
                UserInfoData[] users = this.moduleContext.getMessengerModule()
                        .getUserInfoData(UserInfoType.UVCLIST);

                this.accessEntries = this.userPreferences
                        .loadAccessEntries(3);

                for (AccessEntry accessEntry : this.accessEntries) for (UserInfoData user : users) if (user
                        .getUserCode() == accessEntry.userCode) {
                    user.setAccessType(accessEntry.accessType);

                    if ((accessEntry.accessType & 0xF) != 2) user.setName(
                                                                          user.toString()
                                                                          + ' '
                                                                          + LocaleUtils.getString(
                                                                                                     "Resources/Contact/LocaleInfo",
                                                                                                     "(Read_Only)"));

                    arrayList.add(user);
                }
            }

            Collections.sort(arrayList);
            arrayList.add(0, getMyNotesUser());
            this.userList = arrayList;

            this.columnHeader
            .setUsers((UserInfoData[]) arrayList
                              .toArray(new UserInfoData[arrayList
                                                                    .size()]));
        }

        return arrayList;
    }

    /**
     * Replaces activeUsers under the lock and builds a comma-joined key from the user codes, so
     * users 5 and 12 give "5,12". When the key changed and the client is online, it is sent with
     * the value 3 through the remote procedure's executeSqlNoWait call, with warning messages
     * turned off.
     */
    private void updateActiveUsers(List users, ArrayList sharedUsers,
                                   boolean onlyMine) {
        ArrayList arrayList = new ArrayList();
        StringBuilder stringBuffer = new StringBuilder();

        synchronized (this.userArrayLock) {
            this.activeUsers = ((UserInfoData[]) users
                    .toArray(new UserInfoData[users.size()]));

            for (int k = 0; k < this.activeUsers.length; ++k) {
                arrayList.add(Integer.valueOf(this.activeUsers[k]
                                                              .getUserCode()));

                if (k > 0) stringBuffer.append(',');
                stringBuffer.append(this.activeUsers[k]
                                                     .getUserCode());
            }
        }

        // Only tell the server when the set of viewed users changed
        if (!this.userCodesKey.equals(stringBuffer.toString())) {
            this.userCodesKey = stringBuffer.toString();

            if (!this.globalPool.isWorkingOffline()) {
                RemoteProcedureInterface remoteProcedure = this.globalPool.getRemoteProcedure(
                                                                                                                   "GV_UpdateActiveModuleUsers_470",
                                                                                                                   2, null);
                remoteProcedure.setShowWarningMessage(false);
                remoteProcedure.setParamValue(0, (short) 3);
                remoteProcedure.setParamValue(1, this.userCodesKey);
                remoteProcedure.executeSqlNoWait(2);
                remoteProcedure.close();
            }
        }
    }

    /**
     * Replays a component-shown event on the main panel so its usual on-show handling runs, only
     * while this panel is visible.
     */
    public void onWakeupFromSystray() {
        if (isShowing()) this.mainPanel
        .componentShown(new ComponentEvent(this.mainPanel,
                                                                ComponentEvent.COMPONENT_SHOWN));
    }

    /**
     * Asks each open note window to confirm closing; the first refusal ends the loop and vetoes
     * exit, leaving later windows unasked.
     */
    public boolean canCloseAndExit() {
        for (WindowInterface window : this.openWindows.getWindows()) {
            if (!((NoteDetailPanel) window.getDetailPanel())
                    .confirmClose()) return false;
        }

        return true;
    }

    /**
     * The preview is refreshed with the new note before selectedNote is assigned, and
     * updateToolbarState reads that field, so it has to come after the assignment.
     */
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        NoteRecord note = getSelectedNote();

        refreshPreview(note);

        this.selectedNote = note;

        updateToolbarState();
        updateStatusLabel();
    }

    public ModuleActionComponentInterface getModuleActionComponentsInterface() {
        return this;
    }

    public String getTitle(TitleAndIconType titleType) {
        return LocaleUtils
        .getString("Resources/Note/LocaleInfo", "NoteModuleTitle");
    }

    /**
     * Dual view scales the special-view icon to 28 pixels square, 42 on high-DPI screens, and mini
     * and large views to 32, or 48; tab and medium views use their own icon, and any other type
     * gets the small icon.
     */
    public ImageIcon getModuleIcon(TitleAndIconType iconType) {
        if ((iconType == TitleAndIconType.TABVIEW)
                || (iconType == TitleAndIconType.MEDIUM)) return IconLoader
                                                          .getIcon("TabViewNoteIcon");
        
        if (iconType == TitleAndIconType.SPCIALVIEW) return IconLoader
                                                             .getIcon("SpecialViewNoteIcon");
        if (iconType == TitleAndIconType.DUALVIEW) return IconScaler
                                                           .scale(IconLoader
                                                                                      .getIcon("SpecialViewNoteIcon"),
                                                             UIHelper.isHighDpi() ? 42 : 28, UIHelper.isHighDpi() ? 42 : 28, true);
        if ((iconType == TitleAndIconType.MINIVIEW) || (iconType == TitleAndIconType.LARGE)) return IconScaler
                    .scale(IconLoader
                                               .getIcon("SpecialViewNoteIcon"),
                      UIHelper.isHighDpi() ? 48 : 32, UIHelper.isHighDpi() ? 48 : 32, true);

        return IconLoader.getIcon("SmallNoteIcon");
    }

    public JPanel getPanel() {
        return this.mainPanel;
    }

    public ComponentListener getPanelListener() {
        return this.mainPanel;
    }

    public PluggablePanelInterface[] getItemPrintingPreferencePanels(ModuleItemData[] arrModuleItems) {
        return null;
    }

    /**
     * Only creates notes: findNoteForItem returns null for reference code 0, so the method goes on
     * only for items with code 0 and returns false for any other item. The new note belongs to the
     * logged-in user, is linked as kind 1 to the item's folder code with the item's type, and
     * takes a contact link when extraParam holds a contact; the summary is written to column 0 in
     * the background.
     */
    public boolean updateInPlaceItem(ModuleItemData moduleItem, String summary, int userCode) {
        NoteRecord record = findNoteForItem(moduleItem);

        if ((record != null) || (moduleItem.getTableRefCode() != 0)) return false;

        NoteRecord newRecord = newNote(this.globalPool.getUserIDCode());
        newRecord.modifiedDate = Calendar.getInstance().getTime();
        newRecord.tableRef = 1;
        newRecord.tableRefCode = moduleItem.getFolderCode();
        newRecord.typeCode = moduleItem.getType();

        if ((moduleItem.extraParam instanceof ContactInfoData)) {
            newRecord.contactLinkCodes = Integer
                    .toString(((ContactInfoData) moduleItem.extraParam)
                                                                                           .getCode());
            newRecord.contactLinks = ContactLinks
            .encode(new ContactInfoData[] { (ContactInfoData) moduleItem.extraParam });
        }

        updateNotesInBackground(new NoteRecord[] { newRecord }, new String[] { summary }, 0, null);

        return true;
    }

    /**
     * Repeats one value for every note, so two notes and colour 3 give the values "3" and "3" for
     * column 25.
     */
    void updateNoteField(NoteRecord[] notes, String newValue,int columnNo) {
        String[] values = new String[notes.length];

        for (int l = 0; l < notes.length; ++l) values[l] = newValue;

        updateNotesInBackground(notes, values, columnNo, null);
    }

    /**
     * Empty input does nothing; otherwise a single UpdateNotesTask handles all the notes on the
     * thread pool, with its last argument true.
     */
    void updateNotesInBackground(NoteRecord[] notes, String[] newValues,int columnNo, JPanel parent) {
        if (notes.length == 0) return;

        this.moduleContext.getThreadPool().invokeInBackground(new UpdateNotesTask(this, notes, newValues, columnNo, true));
    }

}
