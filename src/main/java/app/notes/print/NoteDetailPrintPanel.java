/*
 * Builds a print document of note details for a print dialog panel that has a tab for the
 * page-break and print-range choices plus a page-setup tab. initializeComponents builds the
 * widgets and picks the default range from the constructor flags. doOk either copies the
 * page-break choice into a field or saves the page setup. prepareDocument then walks the current
 * notes or the selected notes and prints, for each note, a one-column table of labelled values
 * followed by the note's text. The bold and normal styles are fields because printField reads them
 * while prepareDocument rebuilds them for each note.
 */
package app.notes.print;

import model.CustomField;
import model.CustomFieldUtils;
import model.records.NoteRecord;

import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTableStyle;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.uvc.core.AbstractApplication;
import com.uvc.data.NoteTypeData;
import com.uvc.ui.RichTextPane;
import com.uvc.ui.StyledCheckBox;
import com.uvc.ui.StyledPanel;
import com.uvc.ui.StyledRadioButton;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import printing.PagePrintPanel;
import resources.ResourceLocator;

import org.w3c.dom.Element;

public class NoteDetailPrintPanel extends PagePrintPanel
{

    /**
     * Only stores the arguments and loads the resource bundles. No Swing component exists until
     * initializeComponents runs createLayout, so the button and panel fields are null before then.
     */
    public NoteDetailPrintPanel(AbstractApplication application, Properties properties, ArrayList noteTypes, ArrayList currentNotes, NoteRecord selectedNotes[], boolean currentOnly, boolean defaultPanel)
    {
        noteBundle = ResourceLocator.getBundle("Resources/Note/LocaleInfo");
        mainBundle = ResourceLocator.getBundle("Resources/MainPackage/LocaleInfo");
        boldStyle = null;
        normalStyle = null;
        this.application = application;
        this.noteTypes = noteTypes;
        this.currentNotes = currentNotes;
        this.currentOnly = currentOnly;
        this.selectedNotes = selectedNotes;
        this.properties = properties;
        bDefaultPanel = defaultPanel;
    }

    private void createLayout()
    {
        // Both radio buttons share one ButtonGroup, so selecting one deselects the other. The
        // current-selection button starts selected, and initializeComponents may change that.
        buttonGroup = new ButtonGroup();
        tabbedPane = new JTabbedPane();
        generalPanel = new StyledPanel();
        pageBreakPanel = new StyledPanel();
        pageBreakCheck = new StyledCheckBox();
        rangePanel = new StyledPanel();
        currentSelectionButton = new StyledRadioButton();
        selectedNotesButton = new StyledRadioButton();
        setLayout(new BorderLayout());
        generalPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 15, 20));
        pageBreakPanel.setLayout(new GridLayout(0, 1, 0, 5));
        pageBreakCheck.setText(noteBundle.getString("New_page_after_each_note"));
        pageBreakPanel.add(pageBreakCheck);
        generalPanel.add(pageBreakPanel);
        rangePanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
        rangePanel.setPreferredSize(new Dimension(440, 100));
        rangePanel.setLayout(new GridLayout(2, 0));
        buttonGroup.add(currentSelectionButton);
        currentSelectionButton.setSelected(true);
        currentSelectionButton.setText(noteBundle.getString("Current_Selection_Criteria"));
        rangePanel.add(currentSelectionButton);
        buttonGroup.add(selectedNotesButton);
        selectedNotesButton.setText(noteBundle.getString("Selected_Notes"));
        rangePanel.add(selectedNotesButton);
        generalPanel.add(rangePanel);
        tabbedPane.addTab(noteBundle.getString("General"), generalPanel);
        add(tabbedPane, BorderLayout.CENTER);
    }

    protected void initializeComponents()
    {
        // createLayout must run first because everything below reads the buttons, the check box
        // and the tabbed pane it creates.
        createLayout();
        String key = getPanelKey();
        // A stored header that is missing, or that equals the localized note-detail title, is
        // replaced by an empty string under the key "NoteDetailPrintPanel.Header" before
        // initPageSetup reads the settings for this key.
        if(properties.getProperty((new StringBuilder()).append(key).append(".Header").toString()) == null || properties.getProperty((new StringBuilder()).append(key).append(".Header").toString()).equals(noteBundle.getString("Note_Detail")))
            properties.setProperty((new StringBuilder()).append(key).append(".Header").toString(), "");
        initPageSetup(key, true, "", "Letter", false, 0.25D, 0.5D, 0.5D, 0.5D);
        rangePanel.setBorder(new CompoundBorder(new TitledBorder(noteBundle.getString("Print_Range")), new EmptyBorder(new Insets(0, 10, 5, 10))));
        // With currentOnly, the current-selection option is disabled and the selected notes are
        // printed. Otherwise a null or empty selection disables the selected-notes option and
        // leaves current selection chosen, and a non-empty selection becomes the default.
        if(currentOnly)
        {
            currentSelectionButton.setEnabled(false);
            selectedNotesButton.setSelected(true);
        } else
        if(selectedNotes == null || selectedNotes.length == 0)
            selectedNotesButton.setEnabled(false);
        else
            selectedNotesButton.setSelected(true);
        tabbedPane.addTab(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Page_Setup"), pageSetupPanel);
        // The check box shows the value last stored by doOk(false); on a fresh panel the field is
        // false.
        pageBreakCheck.setSelected(pageBreakAfterEach);
        // parentDialog comes from the superclass and must already be set, since its orientation is
        // applied to every child here.
        applyComponentOrientation(parentDialog.getComponentOrientation());
        validate();
    }

    /**
     * Passes the boldStyle and normalStyle fields as they stand, so it must only be called after
     * prepareDocument has set them for the current note.
     */
    protected void printField(JCFrame frame, String label, String value, boolean leftToRight)
    {
        printLabeledValue(frame, label, value, boldStyle, normalStyle, leftToRight);
    }

    public Object prepareDocument(Object job, PageFormat format, int flags)
    {
        // beginDocument fills the inherited printDocument that the flow, the tables and the return
        // value all use.
        beginDocument(job, false, pageSetupPanel.getPageSettings(), null, null, null, null, format, flags);
        JCFlow jcflow = new JCFlow(printDocument);
        DateFormat simpledateformat = LocaleUtils.getDateFormat();
        RichTextPane textPane = new RichTextPane();
        List fields = null;
        List notes = null;
        // The range follows the radio button at print time, not the constructor flags. The list is
        // either currentNotes or a list view over the selectedNotes array.
        if(currentSelectionButton.isSelected())
            notes = currentNotes;
        else
            notes = Arrays.asList(selectedNotes);
        // The custom field templates of the first note are used for all notes
        if(notes.size() > 0)
            fields = CustomFieldUtils.parseFields(application.getUserPreferenceData().getModuleCustomFieldsTemplates(3, ((NoteRecord)notes.get(0)).ownerCode), true);
        for(Iterator iterator1 = notes.iterator(); iterator1.hasNext();)
        {
            try
            {
                NoteRecord note = (NoteRecord)iterator1.next();
                // A note with id 0 produces no output at all.
                if(note.id == 0)
                    continue;
                // One column five inches wide. Its header row gets the note description, and its
                // body cell collects the labelled values.
                JCPageTable jcpagetable = new JCPageTable(printDocument, JCUnit.doublesToMeasures(JCUnit.INCHES, new double[] {5D}), JCTableStyle.STYLE_1);
                JCPageTable jcpagetable1 = jcpagetable.createHeaders();
                setupTable(jcpagetable, jcflow.getCurrentFrame(), jcflow.getCurrentTextStyle());
                JCFrame jcframe = jcpagetable1.getCellFrame(0, 0);
                boldStyle = (JCTextStyle)JCTextStyle.HEADING5.clone();
                jcframe.print(JCTextStyle.HEADING5, note.description);
                JCFrame jcframe1 = jcpagetable.getCellFrame(0, 0);
                // The styles are cloned again for each note so that the tab stops added below
                // start from none instead of piling up from earlier notes, and so that the shared
                // library styles are left unchanged.
                boldStyle = (JCTextStyle)JCTextStyle.BOLD.clone();
                normalStyle = (JCTextStyle)JCTextStyle.NORMAL.clone();
                boolean leftToRight = LocaleUtils.getComponentOrientation().isLeftToRight();
                // Right-to-left locales use alignment 3 and right tabs at two inches before the
                // column edge and at the edge; a five-inch column gives tabs at 3 and 5 inches.
                // Left-to-right uses tab type 1 at 2 and 4 inches.
                if(!leftToRight)
                {
                    boldStyle.setAlignment(3);
                    normalStyle.setAlignment(3);
                    normalStyle.addTab(JCTextStyle.TAB_RIGHT, new JCUnit.Measure(JCUnit.INCHES, jcframe1.getColumnWidth().getAs(JCUnit.INCHES) - 2.0D));
                    normalStyle.addTab(JCTextStyle.TAB_RIGHT, new JCUnit.Measure(JCUnit.INCHES, jcframe1.getColumnWidth().getAs(JCUnit.INCHES)));
                } else
                {
                    normalStyle.addTab(1, new JCUnit.Measure(JCUnit.INCHES, 2D));
                    normalStyle.addTab(1, new JCUnit.Measure(JCUnit.INCHES, 4D));
                }
                // The mask keeps the color index within 0 to 7, so a stored index of 9 shows the
                // entry at 1.
                printField(jcframe1, noteBundle.getString("Color:"), ResourceLocator.getStringArray("NoteColorText")[note.colorIndex & 7], leftToRight);
                // Type, expiry date, categories, contacts and custom fields print only when
                // present; color and status print for every note that is not skipped.
                if(note.typeCode != 0)
                    printField(jcframe1, noteBundle.getString("Note_Type:"), typeName(note.typeCode), leftToRight);
                if(note.expiryDate != null)
                    printField(jcframe1, noteBundle.getString("Expiry_Date:"), simpledateformat.format(note.expiryDate), leftToRight);
                printField(jcframe1, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Status:"), ResourceLocator.getStringArray("NoteStatusText")[note.status], leftToRight);
                if(note.categories != null && note.categories.length() > 0)
                    printField(jcframe1, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Linked_Categories:"), note.categories, leftToRight);
                if(note.contactLinks != null && note.contactLinks.length() > 0)
                    printField(jcframe1, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Linked_Contacts:"), note.getContactNames(), leftToRight);
                if(fields != null)
                {
                    CustomField customfield2;
                    // Every field is cleared to an empty string before loading. The same field
                    // list is reused for every note, so without this it would carry the previous
                    // note's values.
                    for(Iterator iterator2 = fields.iterator(); iterator2.hasNext(); customfield2.setValue(""))
                        customfield2 = (CustomField)iterator2.next();

                    // Without the named element in the decoded values, no custom field lines print
                    // for this note.
                    Element element = CustomFieldUtils.findElement(CustomFieldUtils.decode(note.customFieldValues), "UVCFields1.0");
                    if(element != null)
                    {
                        CustomFieldUtils.loadValues(fields, element);
                        jcframe1.newLine(boldStyle);
                        for(Iterator iterator3 = fields.iterator(); iterator3.hasNext();)
                        {
                            CustomField customfield1 = (CustomField)iterator3.next();
                            String value = customfield1.getValue();
                            // A field that loadValues leaves null is skipped.
                            if(value == null)
                                continue;
                            printField(jcframe1, CustomFieldUtils.decode(customfield1.name), value, leftToRight);
                        }

                    }
                }
                jcframe1.newLine(boldStyle);
                // The table goes into the flow only after all its cells are filled. The note text
                // then follows below it, outside the table.
                jcflow.print(jcpagetable);
                if(note.text != null && note.text.length() > 0)
                {
                    jcflow.setCurrentTextStyle(boldStyle);
                    jcflow.print(noteBundle.getString("Notes:"));
                    jcflow.newLine();
                    jcflow.setCurrentTextStyle(normalStyle);
                    // Converts the stored note text to plain text
                    textPane.setContent(note.text);
                    String text = textPane.getDocument().getText(0, textPane.getDocument().getLength());
                    printText(jcflow, text, false);
                }
                jcflow.newParagraph();
                // pageBreakAfterEach holds the value that doOk(false) copied from the check box.
                if(pageBreakAfterEach)
                    jcflow.newPage();
            }
            catch(Throwable throwable)
            {
                // A failure in one note is logged and the loop moves on to the next note, so the
                // remaining notes still print.
                UVCLogger.log(throwable, (new StringBuilder()).append("NoteDetailPrintPanel: ").append(throwable).toString(), true);
            }
        }

        return printDocument;
    }

    public boolean doOk(boolean closing)
    {
        // The subscription check runs before either branch. When it fails, doOk returns false and
        // neither saves the page setup nor reads the check box.
        if(!application.getUserPreferenceData().isSubscribedUser("GOLD1", true, null, parentDialog))
            return false;
        if(closing)
        {
            savePageSetup();
            return true;
        } else
        {
            pageBreakAfterEach = pageBreakCheck.isSelected();
            return true;
        }
    }

    /**
     * Also the prefix of this panel's keys in properties, as used in initializeComponents.
     */
    public static String getPanelKey()
    {
        return "NoteDetailPrintPanel";
    }

    private String typeName(int i)
    {
        // Linear search by code. The first match wins, and an unknown code yields an empty string.
        for(Iterator iterator = noteTypes.iterator(); iterator.hasNext();)
        {
            NoteTypeData data = (NoteTypeData)iterator.next();
            if(data.code == i)
                return data.toString();
        }

        return "";
    }

    public String getTitle()
    {
        return noteBundle.getString("Notes\\Note_Detail");
    }

    private final ResourceBundle noteBundle;
    private final ResourceBundle mainBundle;
    private final AbstractApplication application;
    private final ArrayList noteTypes;
    private final ArrayList currentNotes;
    private final boolean currentOnly;
    private final NoteRecord selectedNotes[];
    private ButtonGroup buttonGroup;
    private JRadioButton currentSelectionButton;
    private JCheckBox pageBreakCheck;
    private JPanel generalPanel;
    private JPanel pageBreakPanel;
    private JRadioButton selectedNotesButton;
    private JPanel rangePanel;
    private JTabbedPane tabbedPane;
    /**
     * Set only by doOk(false); read by initializeComponents and prepareDocument.
     */
    private boolean pageBreakAfterEach;
    /**
     * Rebuilt for each note by prepareDocument and read by printField.
     */
    private JCTextStyle boldStyle;
    private JCTextStyle normalStyle;
}
