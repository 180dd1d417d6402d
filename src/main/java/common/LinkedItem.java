package common;

/**
 * An item of another module linked to a note: itemId = the note's Code, noteId = the linked item's code,
 * itemType = the linked item's module id (100 = inbox; the module whose item handler opens it)
 */
public class LinkedItem
{
	public int itemId;
	/** The link's type */
	public short contactType;
	public short itemType;
	public int noteId;
	/** The note's owner */
	public int ownerCode;
	/** The owner of the linked item */
	public int contactUserCode;
	public int linkFlags;

	public LinkedItem(int itemId, short contactType, int tableRef, int sourceNoteId, short itemType, int noteId, int ownerCode,
		int contactUserCode, int linkFlags)
	{
		this.itemId = itemId;
		this.contactType = contactType;
		this.itemType = itemType;
		this.noteId = noteId;
		this.ownerCode = ownerCode;
		this.contactUserCode = contactUserCode;
		this.linkFlags = linkFlags;
	}
}
