/*
 * Preference page for note settings: a table of note types with New, Delete and Rename buttons,
 * and controls for font size, grid style, grid color, default note color, default status, default
 * user and background color. initializeComponents creates the NoteTypeTableModel, starts
 * NoteTypeLoadTask in the background under a wait cursor, builds the layout and fills each control
 * from the shared NoteSettings. doOk copies the control values back into NoteSettings when any of
 * them differ, commits a pending table edit and hands the note-type list to NoteTypeSaveTask. Both
 * tasks read this panel's package-private fields, so those fields must be set before the tasks
 * run.
 */
package app.notes;

import model.NoteSettings;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.UserInfoData;
import com.uvc.ui.StyledComboBox;
import com.uvc.ui.StyledPanel;
import com.uvc.gui.ArrayComboBoxModel;
import com.uvc.ui.TitledSeparator;
import com.uvc.ui.ColumnTable;
import com.uvc.ui.TableTextField;
import com.uvc.ui.color.ColorButton;
import com.uvc.ui.icons.IconLoader;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.SaveWaitObject;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;

import resources.ResourceLocator;

public class NoteOptionsPanel extends AbstractPreferencePanel implements ActionListener {
  /**
   * Holds the note-type rows. It is created in initializeComponents before the load task starts,
   * because both the load task and the save task reach the rows through this field.
   */
  NoteTypeTableModel tableModel;

  final AbstractApplication application;

  final GlobalPoolInterface globalPool;

  final int userCode;

  final RefreshScreenInterface refreshListener;

  /**
   * Set by doOk when any option differs from the stored settings and reported through
   * isModified(1); nothing in this class sets it back to false.
   */
  private boolean settingsModified = false;

  /**
   * Shared settings object: it is read to fill the controls and written in place by doOk, so every
   * holder of the same reference sees the new values.
   */
  final NoteSettings settings;

  /**
   * Note-specific strings, also read by the table model for the column title and the default name
   * of new rows.
   */
  final ResourceBundle strings = ResourceLocator.getBundle("Resources/Note/LocaleInfo");

  private ColorButton noteColorPicker;

  private JComboBox userCombo;

  private JComboBox statusCombo;

  private JButton deleteButton;

  private JButton renameButton;

  private JComboBox fontSizeCombo;

  private ColorButton gridColorPicker;

  private JComboBox gridStyleCombo;

  private JLabel backgroundColorLabel;

  private JLabel fontSizeLabel;

  private JLabel defaultNoteColorLabel;

  private JLabel gridStyleLabel;

  private JLabel defaultUserLabel;

  private JLabel statusLabel;

  private JButton newButton;

  private JComboBox noteColorCombo;

  private JPanel tablePanel;

  private JPanel eastPanel;

  private JPanel buttonPanel;

  private JPanel optionsPanel;

  private JScrollPane tableScrollPane;

  /**
   * Package-private so the table model can select, scroll to and start editing rows after
   * inserting them.
   */
  JTable noteTypeTable;

  private TitledSeparator optionsHeader;

  /**
   * Only stores references. No component exists until initializeComponents calls buildLayout, so
   * the other methods depend on that call having happened.
   */
  public NoteOptionsPanel(AbstractApplication application, int userCode, NoteSettings settings,
      RefreshScreenInterface refreshListener) {
    this.application = application;
    this.userCode = userCode;
    this.settings = settings;
    this.refreshListener = refreshListener;
    this.globalPool = application.getGlobalPool();
  }

  /**
   * Creates every control and places it: the table in the center, the option grid at the north and
   * the button column at the east. In the option grid, row 0 holds the titled separator, row 1
   * font size and grid style with the grid color button at column 6, row 2 default status and
   * default note color, row 3 the default user, and row 5 the background color button. Columns 2
   * and 5 and row 4 hold no component, so GridBagLayout gives them no space.
   */
  private void buildLayout() {
    this.tablePanel = new StyledPanel();
    this.tableScrollPane = new JScrollPane();
    this.noteTypeTable = new ColumnTable();
    this.optionsPanel = new StyledPanel();
    this.fontSizeLabel = new JLabel();
    this.fontSizeCombo = new StyledComboBox();
    this.optionsHeader = new TitledSeparator();
    this.gridStyleLabel = new JLabel();
    this.gridStyleCombo = new StyledComboBox();
    this.gridColorPicker = new ColorButton();
    this.backgroundColorLabel = new JLabel();
    this.noteColorPicker = new ColorButton();
    this.defaultNoteColorLabel = new JLabel();
    this.noteColorCombo = new StyledComboBox();
    this.defaultUserLabel = new JLabel();
    this.userCombo = new StyledComboBox();
    this.statusLabel = new JLabel();
    this.statusCombo = new StyledComboBox();
    this.eastPanel = new StyledPanel();
    this.buttonPanel = new StyledPanel();
    this.newButton = new JButton();
    this.deleteButton = new JButton();
    this.renameButton = new JButton();
    this.setLayout(new BorderLayout());
    this.tablePanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 0));
    this.tablePanel.setLayout(new BorderLayout());
    this.tableScrollPane.setPreferredSize(new Dimension(300, 200));
    this.tableScrollPane.setViewportView(this.noteTypeTable);
    this.tablePanel.add(this.tableScrollPane, BorderLayout.CENTER);
    this.add(this.tablePanel, BorderLayout.CENTER);
    this.optionsPanel.setLayout(new GridBagLayout());
    this.fontSizeLabel.setLabelFor(this.fontSizeCombo);
    this.fontSizeLabel.setText(this.strings.getString("Font_Size"));
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 1;
    constraints.anchor = GridBagConstraints.LINE_START;
    constraints.insets = new Insets(10, 20, 0, 0);
    this.optionsPanel.add(this.fontSizeLabel, constraints);
    GridBagConstraints fontComboConstraints = new GridBagConstraints();
    fontComboConstraints.gridx = 1;
    fontComboConstraints.gridy = 1;
    fontComboConstraints.fill = GridBagConstraints.HORIZONTAL;
    fontComboConstraints.insets = new Insets(10, 10, 0, 0);
    this.optionsPanel.add(this.fontSizeCombo, fontComboConstraints);
    this.optionsHeader.setTitle(this.strings.getString("Options"));
    GridBagConstraints rowConstraints = new GridBagConstraints();
    rowConstraints.gridx = 0;
    rowConstraints.gridy = 0;
    // Spans every column so the separator runs the full width above the option rows.
    rowConstraints.gridwidth = GridBagConstraints.REMAINDER;
    rowConstraints.fill = GridBagConstraints.HORIZONTAL;
    rowConstraints.weightx = 1.0D;
    rowConstraints.insets = new Insets(15, 10, 0, 10);
    this.optionsPanel.add(this.optionsHeader, rowConstraints);
    this.gridStyleLabel.setText(this.strings.getString("Grid_Style:"));
    constraints = new GridBagConstraints();
    constraints.gridx = 3;
    constraints.gridy = 1;
    constraints.anchor = GridBagConstraints.LINE_START;
    constraints.insets = new Insets(10, 20, 0, 0);
    this.optionsPanel.add(this.gridStyleLabel, constraints);
    GridBagConstraints cellConstraints = new GridBagConstraints();
    cellConstraints.gridx = 4;
    cellConstraints.gridy = 1;
    cellConstraints.fill = GridBagConstraints.HORIZONTAL;
    cellConstraints.weightx = 1.0D;
    cellConstraints.insets = new Insets(10, 10, 0, 0);
    this.optionsPanel.add(this.gridStyleCombo, cellConstraints);
    constraints = new GridBagConstraints();
    constraints.gridx = 6;
    constraints.gridy = 1;
    constraints.insets = new Insets(10, 10, 0, 10);
    this.optionsPanel.add(this.gridColorPicker, constraints);
    this.backgroundColorLabel.setText(this.strings.getString("Background_Color:"));
    rowConstraints = new GridBagConstraints();
    rowConstraints.gridx = 0;
    // The button beside this label is the one held in noteColorPicker. doOk saves its value as the
    // first of the two color values.
    rowConstraints.gridy = 5;
    rowConstraints.anchor = GridBagConstraints.LINE_START;
    rowConstraints.insets = new Insets(10, 20, 20, 0);
    this.optionsPanel.add(this.backgroundColorLabel, rowConstraints);
    GridBagConstraints pickerConstraints = new GridBagConstraints();
    pickerConstraints.gridx = 1;
    pickerConstraints.gridy = 5;
    pickerConstraints.anchor = GridBagConstraints.LINE_START;
    pickerConstraints.insets = new Insets(10, 10, 20, 0);
    this.optionsPanel.add(this.noteColorPicker, pickerConstraints);
    this.defaultNoteColorLabel.setLabelFor(this.noteColorCombo);
    this.defaultNoteColorLabel.setText(this.strings.getString("Default_Note_Color:"));
    GridBagConstraints noteColorLabelConstraints = new GridBagConstraints();
    noteColorLabelConstraints.gridx = 3;
    noteColorLabelConstraints.gridy = 2;
    noteColorLabelConstraints.anchor = GridBagConstraints.LINE_START;
    noteColorLabelConstraints.insets = new Insets(10, 15, 0, 0);
    this.optionsPanel.add(this.defaultNoteColorLabel, noteColorLabelConstraints);
    GridBagConstraints noteColorComboConstraints = new GridBagConstraints();
    noteColorComboConstraints.gridx = 4;
    noteColorComboConstraints.gridy = 2;
    noteColorComboConstraints.gridwidth = GridBagConstraints.REMAINDER;
    noteColorComboConstraints.fill = GridBagConstraints.HORIZONTAL;
    noteColorComboConstraints.insets = new Insets(10, 10, 0, 10);
    this.optionsPanel.add(this.noteColorCombo, noteColorComboConstraints);
    this.defaultUserLabel.setText(this.strings.getString("DefaultNoteUserCode:"));
    cellConstraints = new GridBagConstraints();
    cellConstraints.gridx = 0;
    cellConstraints.gridy = 3;
    cellConstraints.anchor = GridBagConstraints.LINE_START;
    cellConstraints.insets = new Insets(10, 20, 0, 0);
    this.optionsPanel.add(this.defaultUserLabel, cellConstraints);
    GridBagConstraints userComboConstraints = new GridBagConstraints();
    userComboConstraints.gridx = 1;
    userComboConstraints.gridy = 3;
    // Takes the rest of row 3 from column 1 onward, so the user list is as wide as the whole
    // option area.
    userComboConstraints.gridwidth = GridBagConstraints.REMAINDER;
    userComboConstraints.fill = GridBagConstraints.HORIZONTAL;
    userComboConstraints.weightx = 0.5D;
    userComboConstraints.insets = new Insets(10, 10, 0, 10);
    this.optionsPanel.add(this.userCombo, userComboConstraints);
    this.statusLabel.setText(this.strings.getString("Default_Status:"));
    constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 2;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(10, 20, 0, 0);
    this.optionsPanel.add(this.statusLabel, constraints);
    GridBagConstraints statusComboConstraints = new GridBagConstraints();
    statusComboConstraints.gridx = 1;
    statusComboConstraints.gridy = 2;
    statusComboConstraints.fill = GridBagConstraints.HORIZONTAL;
    statusComboConstraints.anchor = GridBagConstraints.WEST;
    statusComboConstraints.weightx = 1.0D;
    statusComboConstraints.insets = new Insets(10, 10, 0, 0);
    this.optionsPanel.add(this.statusCombo, statusComboConstraints);
    this.add(this.optionsPanel, BorderLayout.NORTH);
    this.eastPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 10));
    this.eastPanel.setLayout(new BorderLayout());
    // Three equal rows with 5 pixels between them, one per button. Placing the panel at the north
    // of the east panel keeps the buttons at their preferred height instead of stretching them to
    // the table height.
    this.buttonPanel.setLayout(new GridLayout(3, 1, 0, 5));
    this.buttonPanel.add(this.newButton);
    this.buttonPanel.add(this.deleteButton);
    this.buttonPanel.add(this.renameButton);
    this.eastPanel.add(this.buttonPanel, BorderLayout.NORTH);
    this.add(this.eastPanel, BorderLayout.EAST);
  }

  /**
   * Rename starts editing column 0 of the selected row and selects the whole text, so typing
   * replaces the name. It does nothing when no row is selected.
   */
  private void editNoteType(ActionEvent event) {
    int selectedRow = this.noteTypeTable.getSelectedRow();
    if (selectedRow >= 0) {
      this.noteTypeTable.editCellAt(selectedRow, 0);
      Component editorComponent = this.noteTypeTable.getEditorComponent();
      editorComponent.requestFocus();
      if (editorComponent instanceof JTextField) {
        ((JTextField)editorComponent).selectAll();
      }

    }
  }

  private void deleteNoteType(ActionEvent event) {
    int selectedRow = this.noteTypeTable.getSelectedRow();
    if (selectedRow >= 0) {
      // Cancels rather than stops the edit, so half-typed text is not written back into a row that
      // is about to be removed.
      if (this.noteTypeTable.isEditing()) {
        this.noteTypeTable.getCellEditor().cancelCellEditing();
      }

      // The row moves to the model's deleted list and leaves storage only when the save task runs
      // from doOk.
      this.tableModel.removeNoteType(selectedRow);
    }
  }

  private void addNoteType(ActionEvent event) {
    // Commits an edit in progress first, so its text reaches its own row before the new row is
    // appended and selected.
    if (this.noteTypeTable.isEditing()) {
      this.noteTypeTable.getCellEditor().stopCellEditing();
    }

    this.tableModel.addNoteType();
  }

  protected void initializeComponents() {
    // The model must exist before the load task starts because the task fills it. The task clears
    // this wait cursor in its Swing update once loading ends.
    this.tableModel = new NoteTypeTableModel(this);
    this.parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    this.application.getThreadPool().invokeInBackground(new NoteTypeLoadTask(this));
    // The layout is built while loading may still be running. The rows appear once the task fires
    // a data change.
    this.buildLayout();
    this.noteTypeTable.setModel(this.tableModel);
    ((ColumnTable)this.noteTypeTable).setColumnSpecs(this.tableModel.columns);
    TableTextField textField = new TableTextField(this.noteTypeTable);
    DefaultCellEditor editor = new DefaultCellEditor(textField);
    // One click on a cell starts editing, instead of the default two.
    editor.setClickCountToStart(1);
    this.noteTypeTable.getColumnModel().getColumn(0).setCellEditor(editor);
    String[] gridStyles = new String[]{LocaleUtils.getString("Resources/LocaleInfo", "None"), LocaleUtils.getString("Resources/LocaleInfo", "Vertical_Grids"), LocaleUtils.getString("Resources/LocaleInfo", "Horizontal_Grids"), LocaleUtils.getString("Resources/LocaleInfo", "Both")};
    String[] noteColors = new String[]{LocaleUtils.getString("Resources/Note/LocaleInfo", "Yellow"), LocaleUtils.getString("Resources/Note/LocaleInfo", "Green"), LocaleUtils.getString("Resources/Note/LocaleInfo", "Blue"), LocaleUtils.getString("Resources/Note/LocaleInfo", "Red"), LocaleUtils.getString("Resources/Note/LocaleInfo", "White")};
    this.fontSizeCombo.setModel(new ArrayComboBoxModel(ResourceLocator.getStringArray("FontSizeText"), true));
    this.gridStyleCombo.setModel(new ArrayComboBoxModel(gridStyles, true));
    this.noteColorCombo.setModel(new ArrayComboBoxModel(noteColors, true));
    // The stored indices are positions in the combo lists, so they must stay in step with the
    // order of the arrays given to each model.
    this.fontSizeCombo.setSelectedIndex(this.settings.fontSizeIndex);
    this.gridStyleCombo.setSelectedIndex(this.settings.gridStyleIndex);
    this.noteColorCombo.setSelectedIndex(this.settings.noteColorIndex);
    // These defaults stay in place when no saved color string exists or it cannot be parsed: white
    // for the background button and the look and feel's table grid color for the grid button.
    this.noteColorPicker.setColors(Color.white, null);
    this.gridColorPicker.setColors(UIManager.getColor("Table.gridColor"), null);
    this.statusCombo.setModel(new ArrayComboBoxModel(ResourceLocator.getStringArray("NoteStatusText"), true));
    this.statusCombo.setSelectedIndex(this.settings.defaultStatusIndex);
    // Stored as "V1 " followed by the background and grid color values, tab separated.
    if (this.settings.colorSettings != null && this.settings.colorSettings.length() >= 3) {
      // For "V1 100\t200" the split after the first three characters gives "100" for the
      // background button and "200" for the grid button.
      String[] colorValues = StringUtils.split(this.settings.colorSettings.substring(3), '\t');

      // Parse errors are swallowed. A missing second value or a non-numeric part leaves that
      // button at its default, and the first color stays applied if it parsed.
      try {
        this.noteColorPicker.setColorValue(Integer.parseInt(colorValues[0]));
        this.gridColorPicker.setColorValue(Integer.parseInt(colorValues[1]));
      } catch (Throwable ignored) {
      }
    }

    // Index 0 is a placeholder entry with user code 0 shown as None. It stays selected when no
    // listed user matches the stored default.
    int selectedUserIndex = 0;
    ArrayList users = new ArrayList();
    users.add(new UserInfoData(0, 0, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "None")));
    List availableUsers = this.settings.getUsers(3, true, true);
    Iterator userIterator = availableUsers.iterator();

    while(userIterator.hasNext()) {
      UserInfoData user = (UserInfoData)userIterator.next();
      if (user.getUserCode() == this.settings.defaultUserCode) {
        // Records the position the user is about to take. With None at 0, the third user returned
        // ends up at index 3. If several users share the code, the last one wins.
        selectedUserIndex = users.size();
      }

      users.add(user);
    }

    this.userCombo.setModel(new ArrayComboBoxModel(users));
    this.userCombo.setSelectedIndex(selectedUserIndex);
    this.newButton.setText(this.strings.getString("New_Note_Type"));
    this.deleteButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete"));
    this.renameButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Rename"));
    this.newButton.setActionCommand("NewAction");
    this.newButton.addActionListener(this);
    this.renameButton.setActionCommand("EditAction");
    this.renameButton.addActionListener(this);
    this.deleteButton.setActionCommand("DeleteAction");
    this.deleteButton.addActionListener(this);
    // Applied after all controls exist, so each one follows the dialog's left-to-right or
    // right-to-left orientation.
    this.applyComponentOrientation(this.parentDialog.getComponentOrientation());
    this.validate();
  }

  /**
   * Returns at once if the page was never opened. Otherwise it rebuilds the color string in the
   * format initializeComponents parses, for example "V1 100\t200", maps the None user entry to
   * code 0, and writes all six values into the settings only when at least one differs. The
   * note-type save starts every time, even when no option changed.
   */
  public boolean doOk(boolean closing) {
    if (!this.bInitialized) {
      return true;
    } else {
      int fontSizeIndex = this.fontSizeCombo.getSelectedIndex();
      int noteColorIndex = this.noteColorCombo.getSelectedIndex();
      int gridStyleIndex = this.gridStyleCombo.getSelectedIndex();
      String colorSettings = "V1 " + this.noteColorPicker.getColorValue() + "\t";
      colorSettings = colorSettings + this.gridColorPicker.getColorValue();
      int userCode = 0;
      if (this.userCombo.getSelectedIndex() > 0) {
        userCode = ((UserInfoData)this.userCombo.getSelectedItem()).getUserCode();
      }

      int statusIndex = this.statusCombo.getSelectedIndex();
      if (this.settings.fontSizeIndex != fontSizeIndex || this.settings.noteColorIndex != noteColorIndex || this.settings.gridStyleIndex != gridStyleIndex || !colorSettings.equals(this.settings.colorSettings) || this.settings.defaultUserCode != userCode || this.settings.defaultStatusIndex != statusIndex) {
        this.settingsModified = true;
        this.settings.fontSizeIndex = fontSizeIndex;
        this.settings.noteColorIndex = noteColorIndex;
        this.settings.gridStyleIndex = gridStyleIndex;
        this.settings.colorSettings = colorSettings;
        this.settings.defaultUserCode = userCode;
        this.settings.defaultStatusIndex = statusIndex;
      }

      // Commits a pending rename so setValueAt marks the row modified before the save task scans
      // the list.
      if (this.noteTypeTable.isEditing()) {
        this.noteTypeTable.getCellEditor().stopCellEditing();
      }

      this.saveSettings();
      return true;
    }
  }

  public String getTitle() {
    return this.strings.getString("Note\\Note_Options");
  }

  private void saveSettings() {
    // A fresh wait object is stored before the task starts. NoteTypeSaveTask signals it after its
    // last database call.
    this.saveWaitObj = new SaveWaitObject();
    this.application.getThreadPool().invokeInBackground(new NoteTypeSaveTask(this));
  }

  /**
   * Dispatches on the command strings set on the three buttons in initializeComponents; any other
   * command is ignored.
   */
  public void actionPerformed(ActionEvent event) {
    String actionCommand = event.getActionCommand();
    if (actionCommand == "NewAction") {
      this.addNoteType(event);
    } else if (actionCommand == "EditAction") {
      this.editNoteType(event);
    } else if (actionCommand == "DeleteAction") {
      this.deleteNoteType(event);
    }

  }

  /**
   * Reports settingsModified only for type 1; every other type gets false.
   */
  public boolean isModified(int type) {
    return type == 1 ? this.settingsModified : false;
  }

  /**
   * Only the large icon is provided; other sizes get null.
   */
  public ImageIcon getIcon(PluggablePanelInterface.IconType type) {
    return type == PluggablePanelInterface.IconType.LARGE ? IconLoader.getIcon("SpecialViewNoteIcon") : null;
  }


}
