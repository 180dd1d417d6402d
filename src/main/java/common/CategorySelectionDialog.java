package common;

import com.uvc.core.AbstractApplication;
import com.uvc.data.CategoryData;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Picks the categories of one or more notes. Categories are kept as names joined by ",".
 * A box starts checked when every given note has the category; on OK only the boxes the user changed
 * are applied (checked: added, unchecked: removed), plus the names typed into the new category field.
 */
public class CategorySelectionDialog
{
	static final String BUNDLE = "Resources/MainPackage/LocaleInfo";

	private final Window parent;
	/** The categories of each note; null entries are skipped */
	private final String[] noteCategories;
	private final CategoryData[] categories;
	private final boolean[] initial;
	private final JCheckBox[] boxes;
	private final JTextField newField = new JTextField(20);
	private final JPanel content = new JPanel(new BorderLayout(0, 8));
	private boolean accepted = false;

	public CategorySelectionDialog(Window parent, boolean unused, CategoryData.ViewType viewType,
		String[] currentCategoriesPerNote, AbstractApplication application)
	{
		this.parent = parent;
		noteCategories = currentCategoriesPerNote == null ? new String[0] : currentCategoriesPerNote.clone();

		// The user's categories, then the ones the notes name that are not among them
		CategoryData[] own = application.getUserPreferenceData().getCategoryData(viewType);
		List<CategoryData> list = new ArrayList<>(Arrays.asList(own == null ? new CategoryData[0] : own));

		for (String cats : noteCategories)
		{
			for (CategoryData c : CategoryData.getCategoriesFromString(list.toArray(new CategoryData[0]), cats, true))
			{
				if (!list.contains(c))
					list.add(c);
			}
		}

		categories = list.toArray(new CategoryData[0]);
		initial = new boolean[categories.length];
		boxes = new JCheckBox[categories.length];
		JPanel boxPanel = new JPanel(new GridLayout(0, 1));

		for (int i = 0; i < categories.length; i++)
		{
			int notes = 0, found = 0;

			for (String cats : noteCategories)
			{
				if (cats == null)
					continue;

				notes++;

				if (hasCategory(cats, categories[i].name))
					found++;
			}

			initial[i] = notes > 0 && found == notes;
			boxes[i] = new JCheckBox(categories[i].name, initial[i]);
			JPanel row = new JPanel(new FlowLayout(FlowLayout.LEADING, 4, 0));
			row.add(new JLabel(new ColorIcon(categories[i].color, 12)));
			row.add(boxes[i]);
			boxPanel.add(row);
		}

		JPanel newPanel = new JPanel(new BorderLayout(8, 0));
		newPanel.add(new JLabel(LocaleUtils.getString(BUNDLE, "New_Category:")), BorderLayout.WEST);
		newPanel.add(newField, BorderLayout.CENTER);
		content.add(new JScrollPane(boxPanel), BorderLayout.CENTER);
		content.add(newPanel, BorderLayout.SOUTH);
	}

	/**
	 * Shows the dialog modally over the parent's window and runs onClose after OK or Cancel.
	 */
	public void showDialog(JRootPane parentPane, Runnable onClose, boolean unused)
	{
		Window owner = parentPane != null ? SwingUtilities.getWindowAncestor(parentPane) : parent;
		accepted = showModal(owner, LocaleUtils.getString(BUNDLE, "Categories"), content);

		if (onClose != null)
			onClose.run();
	}

	/**
	 * Shows content in a modal dialog with OK and Cancel.
	 *
	 * @return true when closed with OK
	 */
	static boolean showModal(Window owner, String title, JComponent content)
	{
		JDialog dialog = new JDialog(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
		JButton ok = new JButton(LocaleUtils.getString(BUNDLE, "OK"));
		JButton cancel = new JButton(LocaleUtils.getString(BUNDLE, "Cancel"));
		boolean[] result = new boolean[1];
		ok.addActionListener(e -> {
			result[0] = true;
			dialog.dispose();
		});
		cancel.addActionListener(e -> dialog.dispose());

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(ok);
		buttons.add(cancel);
		JPanel main = new JPanel(new BorderLayout());
		main.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
		main.add(content, BorderLayout.CENTER);
		main.add(buttons, BorderLayout.SOUTH);

		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setContentPane(main);
		dialog.getRootPane().setDefaultButton(ok);
		dialog.getRootPane().registerKeyboardAction(e -> dialog.dispose(),
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		dialog.pack();
		dialog.setSize(Math.max(dialog.getWidth(), 300), Math.min(dialog.getHeight(), 480));
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
		return result[0];
	}

	public boolean isAccepted()
	{
		return accepted;
	}

	/**
	 * The new categories of each note (null for null entries); the given ones unless accepted.
	 */
	public String[] getSelectedCategories()
	{
		String[] result = noteCategories.clone();

		if (!accepted)
			return result;

		for (int n = 0; n < result.length; n++)
		{
			if (result[n] == null)
				continue;

			String cats = result[n];

			for (int i = 0; i < boxes.length; i++)
			{
				if (boxes[i].isSelected() && !initial[i])
					cats = addCategory(cats, categories[i].name);
				else if (!boxes[i].isSelected() && initial[i])
					cats = removeCategory(cats, categories[i].name);
			}

			if (!newField.getText().trim().isEmpty())
				cats = addCategory(cats, newField.getText());

			result[n] = cats;
		}

		return result;
	}

	/**
	 * The new categories of the first note.
	 */
	public String getCategories()
	{
		String[] result = getSelectedCategories();
		return result.length == 0 ? null : result[0];
	}

	/** The distinct trimmed names of a category string */
	private static List<String> split(String cats)
	{
		List<String> list = new ArrayList<>();

		if (cats == null)
			return list;

		for (String part : cats.split(","))
		{
			String name = part.trim();

			if (!name.isEmpty() && !contains(list, name))
				list.add(name);
		}

		return list;
	}

	private static boolean contains(List<String> list, String name)
	{
		for (String s : list)
		{
			if (s.equalsIgnoreCase(name))
				return true;
		}

		return false;
	}

	/** Whether the category string names the category */
	static boolean hasCategory(String cats, String name)
	{
		return name != null && contains(split(cats), name.trim());
	}

	/**
	 * Adds the category (or the comma separated categories) to the string unless it is there already.
	 */
	public static String addCategory(String cats, String cat)
	{
		List<String> list = split(cats);

		for (String name : split(cat))
		{
			if (!contains(list, name))
				list.add(name);
		}

		return String.join(",", list);
	}

	/**
	 * Removes the category from the string.
	 */
	public static String removeCategory(String cats, String cat)
	{
		List<String> list = split(cats);
		String name = cat == null ? "" : cat.trim();
		list.removeIf(s -> s.equalsIgnoreCase(name));
		return String.join(",", list);
	}

	/**
	 * Applies a category chosen from the category button: adds it.
	 */
	public static String applyCategoryType(String cats, String type)
	{
		return addCategory(cats, type);
	}
}
