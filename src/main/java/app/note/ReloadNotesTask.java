package app.note;

import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.CategoryData;
import com.uvc.data.NoteTypeData;
import com.uvc.gui.ArrayComboBoxModel;
import com.uvc.gui.BackgroundTask;
import com.uvc.utils.LocaleUtils;

/**
 * Reloads the note types of the current user and refills the Note Type filter of the list
 */
class ReloadNotesTask implements BackgroundTask
{
	final NoteModulePanel owner;

	ReloadNotesTask(NoteModulePanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		try
		{
			owner.userPreferences.reloadNoteTypes();
			owner.noteTypes = owner.userPreferences.getNoteTypeData(CategoryData.ViewType.ALL, owner.getCurrentUser().getUserCode());
		}
		finally
		{
			//getNoteTypeName waits for this
			owner.refreshWaiter.setReady(true);
		}
	}

	@Override
	public void runSwingUpdate()
	{
		//the first entry (code 0) shows the notes of every type
		NoteTypeData[] items = new NoteTypeData[owner.noteTypes.length + 1];
		items[0] = new NoteTypeData(0, LocaleUtils.getString("Resources/LocaleInfo", "All"), 0, CategoryData.ViewType.ALL);
		System.arraycopy(owner.noteTypes, 0, items, 1, owner.noteTypes.length);

		int selected = 0;
		for (int i = 1; i < items.length; i++)
		{
			if (items[i].code == owner.folderFilter)
				selected = i;
		}

		owner.updatingFilters = true;
		owner.folderCombo.setModel(new ArrayComboBoxModel(items, true));
		owner.folderCombo.setSelectedIndex(selected);
		owner.updatingFilters = false;
		owner.folderFilter = items[selected].code;

		owner.refreshScreen(RefreshType.NORMAL, null);
	}
}
