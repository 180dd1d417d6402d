/*
 * Deletes the given notes once the user answers Yes. onProgressAction hands this object to the
 * module's thread pool, run works through the notes in the background and keeps the successful
 * ones in deletedNotes, and runSwingUpdate then closes their open windows, commits each through
 * onTableCommit and reports it to the owner.
 */
package app.note;

import model.records.NoteRecord;

import ui.notes.NoteDataSet;

import com.uvc.data.ModuleItemData;
import com.uvc.gui.BackgroundTask;
import com.uvc.gui.ProgressListener;
import com.uvc.module.SaveRunnable;
import com.uvc.services.WindowInterface;

import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Deletes the notes once the user confirmed the deletion
 */
class DeleteConfirmCallback implements ProgressListener, BackgroundTask
{
	final NoteModulePanel owner;
	private final NoteRecord[] notes;
	private final SaveRunnable onTableCommit;
	/**
	 * Filled by run and read afterwards by runSwingUpdate; a note whose deletion returned false is
	 * never added, so it stays in the list.
	 */
	private final ArrayList deletedNotes = new ArrayList();

	DeleteConfirmCallback(NoteModulePanel owner, NoteRecord[] notes, SaveRunnable onTableCommit)
	{
		this.owner = owner;
		this.notes = notes;
		this.onTableCommit = onTableCommit;
	}

	@Override
	public void onProgressAction(int id, int option)
	{
		// Any other answer, such as No or Cancel, leaves every note untouched.
		if (option == JOptionPane.YES_OPTION)
			owner.moduleContext.getThreadPool().invokeInBackground(this);
	}

	@Override
	public void run()
	{
		for (NoteRecord note : notes)
		{
			if (note == null)
				continue;

			// Offline, the note is not deleted but given status 10.
			boolean deleted = owner.globalPool.isWorkingOffline() ?
				NoteDataSet.setNoteStatus(owner.globalPool, 10, note.id, note.ownerCode, true) :
				NoteDataSet.deleteNote(owner.globalPool, note.id, note.ownerCode, true);

			if (deleted)
				deletedNotes.add(note);
		}
	}

	@Override
	public void runSwingUpdate()
	{
		for (int i = 0; i < deletedNotes.size(); i++)
		{
			NoteRecord note = (NoteRecord)deletedNotes.get(i);

			WindowInterface window = owner.findOpenWindow(note);
			if (window != null)
				window.doClose(false);

			if (onTableCommit != null)
			{
				onTableCommit.setSavedModuleItemData(new ModuleItemData(note.ownerCode, note.ownerCode, 0, note.id, 0), note);
				onTableCommit.run();
			}

			//the last one tells the other clients and reloads the list
			owner.onNoteSaved(note, false, i == deletedNotes.size() - 1);
		}
	}
}
