// Stands in for the UVC framework's note type record (com.uvc.data.NoteTypeData).
package com.uvc.data;

public class NoteTypeData
{
	public int code;
	public String name;
	public int index;
	public CategoryData.ViewType viewType;
	public boolean bModified = false;

	public NoteTypeData(int code, String name, int index, CategoryData.ViewType viewType)
	{
		this.code = code;
		this.name = name;
		this.index = index;
		this.viewType = viewType;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
