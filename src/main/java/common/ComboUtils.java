package common;

import com.uvc.data.CategoryData;
import com.uvc.gui.table.CategoryItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Fills combo boxes.
 */
public class ComboUtils
{
	/**
	 * Fills the combo with a CategoryItem per category (plus the note's categories that are not among
	 * them), checked when the note's categories name it. Nothing is selected.
	 */
	@SuppressWarnings("unchecked")
	public static void selectCategories(JComboBox combo, CategoryData[] categories, String noteCategories)
	{
		List<CategoryData> list = new ArrayList<>(Arrays.asList(categories == null ? new CategoryData[0] : categories));

		for (CategoryData c : CategoryData.getCategoriesFromString(categories, noteCategories, true))
		{
			if (!list.contains(c))
				list.add(c);
		}

		DefaultComboBoxModel model = new DefaultComboBoxModel();

		for (CategoryData c : list)
			model.addElement(new CategoryItem(c, CategorySelectionDialog.hasCategory(noteCategories, c.name)));

		model.setSelectedItem(null);
		combo.setModel(model);
	}
}
