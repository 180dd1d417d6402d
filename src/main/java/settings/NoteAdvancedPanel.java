/*
 * Builds a preference page that lists a module's custom field template names and lets the user add
 * or delete them. initializeComponents reads the templates once into loadedFields and copies them
 * into the list model. doOk compares the model with that snapshot, and only when they differ does
 * it write the list back through UserPreferences and ask the module to refresh. When the
 * subscription check fails, the page shows a label and never creates fields, so doOk has nothing
 * to save.
 */
package settings;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import model.UserPreferences;

/** The Gold-only preference page of a module's custom fields: a list of field names with New and Delete */
public class NoteAdvancedPanel extends AbstractPreferencePanel
{
	private static final String BUNDLE = "Resources/Note/LocaleInfo";

	private final int module;
	private final AbstractApplication application;
	private final RefreshScreenInterface refreshListener;
	private DefaultListModel<String> fields;
	/**
	 * The list as last read or stored; doOk replaces it after each store, so pressing OK again
	 * without edits writes nothing.
	 */
	private List<String> loadedFields = Collections.emptyList();
	/**
	 * Once set by a store it stays true for the life of the page.
	 */
	private boolean modified = false;

	public NoteAdvancedPanel(int module, AbstractApplication application, RefreshScreenInterface refreshListener)
	{
		this.module = module;
		this.application = application;
		this.refreshListener = refreshListener;
	}

	@Override
	protected void initializeComponents()
	{
		setLayout(new BorderLayout());
		// Returning here leaves fields null, which doOk treats as nothing to store.
		if (!application.getUserPreferenceData().isSubscribedUser("GOLD1", false, null, null))
		{
			add(new JLabel("    " + LocaleUtils.getString(BUNDLE, "---For_Gold_Users_Only---")), BorderLayout.CENTER);
			return;
		}
		UserPreferences prefs = (UserPreferences) application.getUserPreferenceData();
		String[] templates = prefs.getModuleCustomFieldsTemplates(module, prefs.userCode);
		// A null result counts as no fields.
		loadedFields = templates == null ? Collections.emptyList() : Arrays.asList(templates);
		fields = new DefaultListModel<>();
		loadedFields.forEach(fields::addElement);
		JList<String> list = new JList<>(fields);

		JButton newButton = new JButton(LocaleUtils.getString(BUNDLE, "New_Field"));
		newButton.addActionListener(e -> {
			String name = JOptionPane.showInputDialog(this, LocaleUtils.getString(BUNDLE, "Field_Name:"),
				LocaleUtils.getString(BUNDLE, "Custom_Fields"), JOptionPane.PLAIN_MESSAGE);
			// A cancelled dialog gives null; names are trimmed and duplicates skipped, so "  Phone
			// " is added as "Phone" unless "Phone" is already listed.
			if (name != null && !name.trim().isEmpty() && !fields.contains(name.trim()))
				fields.addElement(name.trim());
		});
		JButton deleteButton = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete"));
		deleteButton.addActionListener(e -> {
			// With no selection the index is -1, so Delete does nothing.
			if (list.getSelectedIndex() >= 0)
				fields.remove(list.getSelectedIndex());
		});
		JPanel buttons = new JPanel(new GridLayout(2, 1, 0, 5));
		buttons.add(newButton);
		buttons.add(deleteButton);
		JPanel east = new JPanel(new BorderLayout());
		east.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 10));
		east.add(buttons, BorderLayout.NORTH);

		JLabel title = new JLabel(LocaleUtils.getString(BUNDLE, "Custom_Fields"));
		title.setBorder(BorderFactory.createEmptyBorder(15, 10, 5, 10));
		JScrollPane scroll = new JScrollPane(list);
		scroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 10, 10, 0),
			scroll.getBorder()));
		add(title, BorderLayout.NORTH);
		add(scroll, BorderLayout.CENTER);
		add(east, BorderLayout.EAST);
	}

	/** Stores changed templates in the remote store and tells the module */
	public boolean doOk(boolean closing)
	{
		if (!bInitialized || fields == null)
			return true;
		// An order-sensitive comparison, so adding a field and then deleting it gives an equal
		// list and nothing is stored.
		List<String> current = new ArrayList<>(Collections.list(fields.elements()));
		if (!current.equals(loadedFields))
		{
			((UserPreferences) application.getUserPreferenceData()).setModuleCustomFieldsTemplates(module,
				current.toArray(new String[0]));
			loadedFields = current;
			modified = true;
			refreshListener.refreshScreen(RefreshType.UPDATEPREFCUSTOMFIELDS, null);
		}
		return true;
	}

	@Override
	public boolean isModified(int type)
	{
		// Only type 1 reports a change; every other type reports none.
		return type == 1 && modified;
	}

	public String getTitle()
	{
		return LocaleUtils.getString(BUNDLE, "Note\\Note_Advanced");
	}
}
