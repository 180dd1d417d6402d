// Stands in for the UVC framework's reference to an item of a module (com.uvc.data.ModuleItemData).
package com.uvc.data;

public class ModuleItemData
{
	private final int ownerUserCode;
	private final int folderCode;
	private final int type;
	private final int tableRefCode;
	/** Extra data the calling module hands on, such as the contact of a new note */
	public Object extraParam;

	public ModuleItemData(int ownerUserCode, int folderCode, int type, int tableRefCode, int flags)
	{
		this.ownerUserCode = ownerUserCode;
		this.folderCode = folderCode;
		this.type = type;
		this.tableRefCode = tableRefCode;
	}

	public int getOwnerUserCode()
	{
		return ownerUserCode;
	}

	public int getFolderCode()
	{
		return folderCode;
	}

	public int getType()
	{
		return type;
	}

	/** The code of the item in its module's table */
	public int getTableRefCode()
	{
		return tableRefCode;
	}
}
