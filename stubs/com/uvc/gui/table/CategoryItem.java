// Stands in for the UVC framework's category combo item (com.uvc.gui.table.CategoryItem).
package com.uvc.gui.table;

import com.uvc.data.CategoryData;

/** A category in a combo box, checked when it is assigned */
public class CategoryItem
{
	private final CategoryData category;
	private boolean checked;

	public CategoryItem(CategoryData category, boolean checked)
	{
		this.category = category;
		this.checked = checked;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	public CategoryData getCategory()
	{
		return category;
	}

	@Override
	public String toString()
	{
		return category.name;
	}
}
