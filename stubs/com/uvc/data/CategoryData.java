// Stands in for the UVC framework's category record (com.uvc.data.CategoryData).
package com.uvc.data;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.Icon;

public class CategoryData
{
	public enum ViewType
	{
		ALL, NOTE;

		/** Maps the database's view type column to a constant */
		public static ViewType getViewTypeFromDb(int value)
		{
			return value == 3 ? NOTE : ALL;
		}
	}

	public final String name;
	public final Color color;

	public CategoryData(String name, Color color)
	{
		this.name = name;
		this.color = color;
	}

	/**
	 * The entries of all that are named in the comma separated list; with addUnknown, names that are not
	 * among them are returned too, in grey
	 */
	public static CategoryData[] getCategoriesFromString(CategoryData[] all, String list, boolean addUnknown)
	{
		ArrayList<CategoryData> result = new ArrayList<>();
		if (list == null)
			return new CategoryData[0];
		for (String part : list.split(","))
		{
			String name = part.trim();
			if (name.isEmpty())
				continue;
			CategoryData found = null;
			for (int i = 0; all != null && i < all.length && found == null; i++)
				if (all[i].name.equalsIgnoreCase(name))
					found = all[i];
			if (found == null && addUnknown)
				found = new CategoryData(name, Color.gray);
			if (found != null)
				result.add(found);
		}
		return result.toArray(new CategoryData[0]);
	}

	/** One icon showing a square of each category's colour, at most maxWidth wide; null for none */
	public static Icon getIcon(CategoryData[] categories, int maxWidth)
	{
		if (categories == null || categories.length == 0)
			return null;
		int count = Math.max(1, Math.min(categories.length, maxWidth / 12));
		return new Icon()
		{
			public void paintIcon(Component c, Graphics g, int x, int y)
			{
				for (int i = 0; i < count; i++)
				{
					g.setColor(categories[i].color);
					g.fillRect(x + i * 12, y + 1, 10, 10);
					g.setColor(Color.darkGray);
					g.drawRect(x + i * 12, y + 1, 10, 10);
				}
			}

			public int getIconWidth()
			{
				return count * 12;
			}

			public int getIconHeight()
			{
				return 12;
			}
		};
	}

	@Override
	public String toString()
	{
		return name;
	}
}
