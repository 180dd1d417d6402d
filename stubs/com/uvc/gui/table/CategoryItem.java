// Stands in for the UVC framework's category combo item (com.uvc.gui.table.CategoryItem).
package com.uvc.gui.table;

import com.uvc.data.CategoryData;

/** A category in a combo box, checked when it is assigned */
public class CategoryItem
{
	private final CategoryData category;
	private final boolean checked;

	public CategoryItem(CategoryData category, boolean checked)
	{
		this.category = category;
		this.checked = checked;
	}

	public boolean isChecked()
	{
		return checked;
	}

	@Override
	public String toString()
	{
		return category.name;
	}
}
