package app.note;

import com.uvc.data.CategoryData;
import com.uvc.data.NoteTypeData;
import com.uvc.data.UserInfoData;
import com.uvc.gui.ArrayComboBoxModel;
import com.uvc.gui.BackgroundTask;

/**
 * Loads available note types for the Note Detail Panel
 */
class NoteTypeLoader implements BackgroundTask
{
	final NoteDetailPanel owner;
	final UserInfoData user;

	NoteTypeLoader(NoteDetailPanel owner, UserInfoData user)
	{
		this.owner = owner;
		this.user = user;
	}

	@Override
	public void run()
	{
		// Only loads the types here. The combo is set up in runSwingUpdate.
		owner.noteTypes = owner.noteSettings.getNoteTypeData(CategoryData.ViewType.ALL, user.getUserCode());
	}

	@Override
	public void runSwingUpdate()
	{
		owner.noteTypeCombo.setModel(new ArrayComboBoxModel(owner.noteTypes, true));

		boolean codeFound = false;

		//now that the items have been loaded, select the note's type
		if (owner.note.typeCode != 0)
		{
			// Selects the first type with a matching code. A type code of 0 is never matched.
			for (int i = 0; i < owner.noteTypeCombo.getItemCount(); i++)
			{
				if (((NoteTypeData)owner.noteTypeCombo.getItemAt(i)).code == owner.note.typeCode)
				{
					owner.noteTypeCombo.setSelectedIndex(i);
					codeFound = true;
					break;
				}
			}
		}

		//select no type if missing
		if (!codeFound)
		{
			// Index -1 clears the selection when the note's type is not among the loaded types.
			owner.noteTypeCombo.setSelectedIndex(-1);
		}

	}	
}
