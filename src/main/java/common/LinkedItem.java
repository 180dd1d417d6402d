package common;

/**
 * An item of another module linked to a note: noteId = the note's Code, itemId = the linked item's code,
 * itemType = the linked item's module id (100 = inbox; the module whose item handler opens it)
 */
public class LinkedItem
{
	/**
	 * Stored as ToTableRefCode of the Links row.
	 */
	public int noteId;
	/** The link's type */
	public short contactType;
	/**
	 * Stored as FromTableRef of the Links row.
	 */
	public short itemType;
	/**
	 * Stored as FromTableRefCode of the Links row.
	 */
	public int itemId;
	/** The note's owner */
	public int ownerCode;
	/** The owner of the linked item */
	public int contactUserCode;
	/**
	 * Stored as the Flags column of the Links row.
	 */
	public int linkFlags;

	public LinkedItem(int noteId, short contactType, int tableRef, int sourceNoteId, short itemType, int itemId, int ownerCode,
		int contactUserCode, int linkFlags)
	{
		this.noteId = noteId;
		this.contactType = contactType;
		this.itemType = itemType;
		this.itemId = itemId;
		this.ownerCode = ownerCode;
		this.contactUserCode = contactUserCode;
		this.linkFlags = linkFlags;
	}
}
