package app.note;

import common.LinkedItem;
import plugin.db.LinkQueryBuilder;

import com.uvc.data.ModuleItemData;
import com.uvc.database.ResultSetInterface;
import com.uvc.gui.BackgroundTask;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.utils.UVCLogger;

/**
 * This task is used to load an item associated with a note from the database, to open it for viewing
 * or editing. If multiple items are associated with the given note, only one will be displayed 
 */
class NoteItemLoader implements BackgroundTask
{
	/**
	 * Stays null when no link row is found or reading the row fails, and runSwingUpdate then opens
	 * nothing.
	 */
	private LinkedItem loadedItem;
	final NoteDetailPanel owner;

	NoteItemLoader(NoteDetailPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		//a new note has no stored link yet: the item is the one it is made from
		if (owner.newNote)
		{
			loadedItem = new LinkedItem(0, (short)0, 3, 0, owner.linkedItem.itemType,  
										owner.linkedItem.itemId, owner.note.ownerCode, owner.linkedItem.contactUserCode, owner.linkedItem.linkFlags);
		}
		else
		{
			LinkQueryBuilder.prepare(owner.globalPool, owner.note.ownerCode);

			LinkQueryBuilder linkQuery = new LinkQueryBuilder(0, 1, 3, owner.note.id, owner.note.ownerCode, owner.application);

			ResultSetInterface rs = linkQuery.execute(); 

			if (rs != null)
			{
				// Only the first row is read, so when several items are linked to the note only
				// one of them is opened.
				if (rs.moveNext())  
				{
					try
					{
						int cs = 0;

						// Columns are read by position, so this order must match the column order
						// of the link query.
						int noteId = rs.getLong(cs++);
						short itemType = rs.getShort(cs++);

						int itemId = rs.getLong(cs++);
						short contactType = rs.getShort(cs++);
						int contactUserCode = rs.getLong(cs++);

						int linkFlags = rs.getLong(cs++);

						loadedItem = new LinkedItem(noteId, contactType, 3, owner.note.id, itemType, itemId, owner.note.ownerCode, contactUserCode, linkFlags);
					}
					catch (Throwable e)
					{
						UVCLogger.log(e, null, true);
					}
				}

				// Also reached when reading the row throws, since the catch above handles the
				// error.
				rs.close();
			}
		}
	}

	@Override
	public void runSwingUpdate()
	{
		owner.setCursor(null);

		//the first module that opens the item handles it
		if (loadedItem != null)
		{
			ModuleItemHandlerInterface[] mapped = owner.application.getModuleItemHandlers(loadedItem.itemType);

			for (ModuleItemHandlerInterface handler: mapped)
			{
				if (handler.openItem(new ModuleItemData(loadedItem.contactUserCode, loadedItem.contactUserCode, loadedItem.itemType, loadedItem.itemId, loadedItem.linkFlags), false, null))
					return;
			}
		}
	}	
}
