// Stands in for the UVC framework's shared folder record (com.uvc.data.GroupFolderData).
package com.uvc.data;

public class GroupFolderData
{
	/** The kind of records a folder is shared for */
	public enum RecordType
	{
		NOTE
	}
}
