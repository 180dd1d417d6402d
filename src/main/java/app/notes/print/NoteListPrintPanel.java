/*
 * Prints notes as a list through a part-based print source. prepareDocument returns a
 * MultiPagePrintable built around this panel, which implements PrintPageSource by serving parts by
 * index. Each note k owns parts 2k and 2k+1. For the even part, getHeaderPane builds a heading of
 * description, type, links and dates and createFieldsPrintable prints the custom fields; the odd
 * part prints the note's text. noteAt resolves an index against whichever list the radio buttons
 * select at that moment and returns null past the end. The part methods turn that null into null
 * or false.
 */
package app.notes.print;

import model.CustomField;
import model.CustomFieldUtils;
import model.records.NoteRecord;

import com.uvc.core.AbstractApplication;
import com.uvc.data.NoteTypeData;
import com.uvc.print.MultiPagePrintable;
import com.uvc.print.PrintPageSource;
import com.uvc.print.PrintTextPane;
import com.uvc.print.TextPanePrintable;
import com.uvc.ui.RichTextPane;
import com.uvc.ui.StyledPanel;
import com.uvc.ui.StyledRadioButton;
import com.uvc.ui.TextConverter;
import com.uvc.ui.text.HtmlUtils;
import com.uvc.ui.text.TextFilter;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.text.html.HTML;

import printing.PrintPanel;
import resources.ResourceLocator;

import org.w3c.dom.Element;

public class NoteListPrintPanel extends PrintPanel implements PrintPageSource
{

    /**
     * Only stores the arguments and loads the note bundle. The widgets are created later by
     * createLayout, called from initializeComponents.
     */
    public NoteListPrintPanel(AbstractApplication application, Properties properties, NoteTypeData noteTypes[], ArrayList currentNotes, NoteRecord selectedNotes[], boolean currentOnly, RichTextPane textPrinter, 
            boolean defaultPanel)
    {
        noteBundle = ResourceLocator.getBundle("Resources/Note/LocaleInfo");
        this.application = application;
        this.textPrinter = textPrinter;
        this.noteTypes = noteTypes;
        this.currentNotes = currentNotes;
        this.selectedNotes = selectedNotes;
        this.properties = properties;
        this.currentOnly = currentOnly;
        bDefaultPanel = defaultPanel;
    }

    private void createLayout()
    {
        buttonGroup = new ButtonGroup();
        tabbedPane = new JTabbedPane();
        generalPanel = new StyledPanel();
        criteriaPanel = new StyledPanel();
        currentSelectionButton = new StyledRadioButton();
        selectedNotesButton = new StyledRadioButton();
        setLayout(new BorderLayout());
        generalPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 15, 20));
        criteriaPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
        criteriaPanel.setPreferredSize(new Dimension(440, 100));
        criteriaPanel.setLayout(new GridLayout(2, 0));
        buttonGroup.add(currentSelectionButton);
        currentSelectionButton.setSelected(true);
        currentSelectionButton.setText(noteBundle.getString("Current_Selection_Criteria"));
        criteriaPanel.add(currentSelectionButton);
        buttonGroup.add(selectedNotesButton);
        selectedNotesButton.setText(noteBundle.getString("Selected_Notes"));
        criteriaPanel.add(selectedNotesButton);
        generalPanel.add(criteriaPanel);
        tabbedPane.addTab("General", generalPanel);
        add(tabbedPane, BorderLayout.CENTER);
    }

    protected void initializeComponents()
    {
        // createLayout must run first, since the code below reads the buttons and tabbed pane it
        // creates. The page setup is stored under the key "MessagePrintPanel", not under this
        // class's name.
        createLayout();
        initPageSetup("MessagePrintPanel", false, "", "Letter", false, 0.25D, 0.5D, 0.3D, 0.3D);
        // currentOnly forces the selected notes and disables current selection. Otherwise a null
        // or empty selection disables the selected-notes option, and a non-empty selection becomes
        // the default.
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
        // parentDialog is inherited and must be set before this runs.
        applyComponentOrientation(parentDialog.getComponentOrientation());
        validate();
    }

    public Object prepareDocument(Object job, PageFormat format, int flags)
    {
        // No document is built here. The panel is passed as the page source, and getPrintable,
        // getHeaderPane and isPageBreak supply the content.
        return new MultiPagePrintable(this, new MessageFormat("{1}"), 4, new MessageFormat("Page - {0}"), 0, format, -1);
    }

    private String typeName(int i)
    {
        // Code 0 returns an empty string at once, so getHeaderPane prints no type row. Codes found
        // nowhere in the array also give an empty string.
        if(i == 0)
            return "";
        for(int j = 0; j < noteTypes.length; j++)
            if(noteTypes[j].code == i)
                return noteTypes[j].toString();

        return "";
    }

    public boolean doOk(boolean closing)
    {
        // Both branches return true; only a closing call saves the page setup.
        if(closing)
        {
            savePageSetup();
            return true;
        } else
        {
            return true;
        }
    }

    public String getTitle()
    {
        return LocaleUtils.getString("Resources/Note/LocaleInfo", "Notes\\Note_Detail");
    }

    private NoteRecord noteAt(int i)
    {
        List list = null;
        // The list is chosen on every call from the radio button, so the range in effect is
        // whichever one is selected when printing asks for parts.
        if(currentSelectionButton.isSelected())
            list = currentNotes;
        else
            list = Arrays.asList(selectedNotes);
        // An index past the end gives null. Callers return a null printable or header for it, and
        // isPageBreak answers false.
        if(list != null && i < list.size())
            return (NoteRecord)list.get(i);
        else
            return null;
    }

    public Printable getPrintable(int part)
    {
        // Each note takes two parts: even indexes hold its custom fields, odd indexes its text
        if(part % 2 == 0)
            return createFieldsPrintable(part / 2);
        // For odd parts, part / 2 is the note index, so part 5 prints the text of note 2. A
        // missing note gives null.
        NoteRecord note = noteAt(part / 2);
        if(note == null)
            return null;
        // With currentOnly, the text comes from the shared textPrinter's current content instead
        // of note.text.
        if(currentOnly)
            return textPrinter.createPrintable(null, textPrinter.getText(false), true);
        // Null text is treated as empty, which leads to the plain-text conversion.
        String text = note.text == null ? "" : note.text;
        TextFilter filter = new TextFilter();
        String plainText;
        // The format is chosen by content. An html tag selects HTML conversion; otherwise the
        // substring "\rtf" selects RTF conversion with the filter; anything else gets plain-text
        // conversion. The same filter object is handed to createPrintable in every case.
        if(HtmlUtils.indexOfTag(text, 0, false, false, new HTML.Tag[] {
    HTML.Tag.HTML
}) != -1)
            plainText = HtmlUtils.convertHtml(text, false);
        else
        if(text.contains("\\rtf"))
            plainText = TextConverter.convertRtf(text, filter);
        else
            plainText = TextConverter.convertText(text, null, true);
        return textPrinter.createPrintable(filter, plainText, true);
    }

    public PrintTextPane getHeaderPane(int part, boolean firstOnPage)
    {
        // Only even parts, the first part of each note, get a header; odd parts return null.
        if(part % 2 > 0)
            return null;
        NoteRecord note = noteAt(part / 2);
        if(note == null)
            return null;
        DateFormat simpledateformat = LocaleUtils.getDateFormat();
        PrintTextPane textpane = new PrintTextPane();
        textpane.setEditable(false);
        StyledDocument styleddocument = textpane.getStyledDocument();
        // Three styles share one context: a 9-point base with tab stops at 140 and 250 points so
        // labels and values line up, a bold variant for labels, and an 18-point bold title style.
        StyleContext stylecontext = new StyleContext();
        Style style = stylecontext.addStyle("normalAttr", null);
        StyleConstants.setFontSize(style, 9);
        TabSet tabset = new TabSet(new TabStop[] {
            new TabStop(140F), new TabStop(250F)
        });
        StyleConstants.setTabSet(style, tabset);
        Style style1 = stylecontext.addStyle("nameAttr", style);
        StyleConstants.setBold(style1, true);
        Style style2 = stylecontext.addStyle("titleAttr", style);
        StyleConstants.setFontSize(style2, 18);
        StyleConstants.setBold(style2, true);
        try
        {
            textpane.setParagraphAttributes(style, false);
            // When the note does not start a page, a blank line in title style separates it from
            // the content before it.
            if(!firstOnPage)
                styleddocument.insertString(styleddocument.getLength(), "\n", style2);
            styleddocument.insertString(styleddocument.getLength(), (new StringBuilder()).append(note.description).append("\n\n").toString(), style2);
            // Each label row is written only when its value is present. The label ends in a tab so
            // that the value lands on the next tab stop, and the row ends with a newline.
            String s = typeName(note.typeCode);
            if(s.length() > 0)
            {
                styleddocument.insertString(styleddocument.getLength(), (new StringBuilder()).append(LocaleUtils.getString("Resources/Note/LocaleInfo", "Note_Type:")).append('\t').toString(), style1);
                styleddocument.insertString(styleddocument.getLength(), (new StringBuilder()).append(s).append('\n').toString(), style);
            }
            if(note.categories != null && note.categories.length() > 0)
            {
                styleddocument.insertString(styleddocument.getLength(), (new StringBuilder()).append(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Linked_Categories:")).append('\t').toString(), style1);
                styleddocument.insertString(styleddocument.getLength(), (new StringBuilder()).append(note.categories).append('\n').toString(), style);
            }
            if(note.contactLinks != null && note.contactLinks.length() > 0)
            {
                styleddocument.insertString(styleddocument.getLength(), (new StringBuilder()).append(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Linked_Contacts:")).append('\t').toString(), style1);
                styleddocument.insertString(styleddocument.getLength(), (new StringBuilder()).append(note.getContactNames()).append('\n').toString(), style);
            }
            if(note.noteDate != null)
            {
                styleddocument.insertString(styleddocument.getLength(), (new StringBuilder()).append(LocaleUtils.getString("Resources/Note/LocaleInfo", "Note_Date:")).append('\t').toString(), style1);
                styleddocument.insertString(styleddocument.getLength(), (new StringBuilder()).append(simpledateformat.format(note.noteDate)).append('\n').toString(), style);
            }
            if(note.expiryDate != null)
            {
                styleddocument.insertString(styleddocument.getLength(), (new StringBuilder()).append(LocaleUtils.getString("Resources/Note/LocaleInfo", "Expiry_Date:")).append('\t').toString(), style1);
                styleddocument.insertString(styleddocument.getLength(), (new StringBuilder()).append(simpledateformat.format(note.expiryDate)).append('\n').toString(), style);
            }
        }
        catch(Throwable throwable)
        {
            // A failure while building is logged, and the pane is returned with whatever was
            // written before the failure.
            UVCLogger.log(throwable, null, true);
        }
        return textpane;
    }

    private Printable createFieldsPrintable(int i)
    {
        // Takes a note index, not a part index; getPrintable has already divided by two.
        NoteRecord note = noteAt(i);
        if(note == null)
            return null;
        // The field templates are reloaded only when the template changes
        if(cachedTemplateId != note.ownerCode)
        {
            customFields = CustomFieldUtils.parseFields(application.getUserPreferenceData().getModuleCustomFieldsTemplates(3, note.ownerCode), true);
            cachedTemplateId = note.ownerCode;
        }
        // Uses the same 9-point base and bold label styles as getHeaderPane, without the title
        // style.
        PrintTextPane textpane = new PrintTextPane();
        textpane.setEditable(false);
        StyledDocument styleddocument = textpane.getStyledDocument();
        StyleContext stylecontext = new StyleContext();
        Style style = stylecontext.addStyle("normalAttr", null);
        StyleConstants.setFontSize(style, 9);
        TabSet tabset = new TabSet(new TabStop[] {
            new TabStop(140F), new TabStop(250F)
        });
        StyleConstants.setTabSet(style, tabset);
        Style style1 = stylecontext.addStyle("nameAttr", style);
        StyleConstants.setBold(style1, true);
        try
        {
            textpane.setParagraphAttributes(style, false);
            if(customFields != null)
            {
                CustomField customfield;
                // The cached list is shared by every note, so each field is cleared to an empty
                // string before this note's values are loaded.
                for(Iterator iterator1 = customFields.iterator(); iterator1.hasNext(); customfield.setValue(""))
                    customfield = (CustomField)iterator1.next();

                Element element = CustomFieldUtils.findElement(CustomFieldUtils.decode(note.customFieldValues), "UVCFields1.0");
                if(element != null)
                {
                    CustomFieldUtils.loadValues(customFields, element);
                    for(Iterator iterator = customFields.iterator(); iterator.hasNext();)
                    {
                        CustomField customfield1 = (CustomField)iterator.next();
                        String s = customfield1.getValue();
                        // Fields left null by loadValues are skipped. When the list is null or the
                        // element is missing, the returned printable wraps an empty pane.
                        if(s == null)
                            continue;
                        styleddocument.insertString(styleddocument.getLength(), (new StringBuilder()).append(CustomFieldUtils.decode(customfield1.name)).append('\t').toString(), style1);
                        styleddocument.insertString(styleddocument.getLength(), (new StringBuilder()).append(s).append('\n').toString(), style);
                    }

                }
            }
        }
        catch(Throwable throwable)
        {
            UVCLogger.log(throwable, null, true);
        }
        return new TextPanePrintable(textpane, false);
    }

    public boolean isPageBreak(int part, int remaining)
    {
        // Returns true when the note exists and either this is a text part with remaining above 50
        // or remaining is above 250. For example, remaining 100 gives true for part 3 and false
        // for part 2, while remaining 300 gives true for both.
        NoteRecord note = noteAt(part / 2);
        if(note == null)
            return false;
        else
            return part % 2 > 0 && remaining > 50 || remaining > 250;
    }

    private final AbstractApplication application;
    private final ArrayList currentNotes;
    private final boolean currentOnly;
    private final RichTextPane textPrinter;
    private final NoteRecord selectedNotes[];
    private final NoteTypeData noteTypes[];

    /**
     * Holds the parsed templates for the owner code in cachedTemplateId. The list is reused across
     * notes, and createFieldsPrintable clears its values for each note.
     */
    private List customFields = null;
    private int cachedTemplateId = 0;

    private final ResourceBundle noteBundle;
    private PrinterJob printerJob;
    private ButtonGroup buttonGroup;
    private JRadioButton currentSelectionButton;
    private JPanel generalPanel;
    private JRadioButton selectedNotesButton;
    private JPanel criteriaPanel;
    private JTabbedPane tabbedPane;
}
