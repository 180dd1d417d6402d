/*
 * Saves the note being edited as a background task. run commits attachments, checks account space
 * for new notes and writes the note, then finishes the plug-in panels, attachments and link.
 * runSwingUpdate then reports the outcome. The halves share saveSucceeded, errorMessage and
 * context.saved, and every path through run ends with context.worker.finish().
 */
package app.note;

import ui.notes.NoteDataSet;

import com.uvc.data.ModuleItemData;
import com.uvc.gui.BackgroundTask;
import com.uvc.gui.MessageDialog;
import com.uvc.module.PluggablePanelInterface;

import common.links.LinkRegistry;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

class SaveNoteTask
	implements BackgroundTask
{
	final JComponent progressComponent;
	final int closeOnSave;
	final NotePanelListener context;
	private boolean saveSucceeded;
	private String errorMessage;

	SaveNoteTask(NotePanelListener noteListener, JComponent jcomponent, int closeOnSave)
	{
		this.context = noteListener;
		this.progressComponent = jcomponent;
		this.closeOnSave = closeOnSave;
		saveSucceeded = true;
		errorMessage = null;
	}

	public void run()
	{
		// If this first commit fails, saveSucceeded is cleared, so runSwingUpdate returns without
		// an error dialog.
		if(!context.owner.attachmentPanel.commit(false))
		{
			saveSucceeded = false;
			context.worker.finish();
			return;
		}
		// Only new notes are checked for space. The account warning is set only while connected;
		// otherwise the generic failure text is shown later.
		if(context.owner.newNote && !context.owner.application.getUserPreferenceData().checkAvailableSpace(9, context.owner.note.ownerCode, true, false))
		{
			if(!context.owner.globalPool.isDisconnected())
				errorMessage = context.owner.mainBundle.getString("AccountMaintenaceAvailableResourceWarning");
			context.worker.finish();
			return;
		}
		context.owner.note.userIdCode = context.owner.globalPool.getUserIDCode();
		// flag 0x100: the note is shown with the inbox icon
		if(context.owner.linkedItem != null && context.owner.linkedItem.itemType == 100)
			context.owner.note.flags |= 256;
		if(NoteDataSet.saveNote(context.owner.globalPool, context.owner.note, context.owner.alert, context.owner.newNote, false))
		{
			// These steps follow saveNote because they need the saved id; the attachment panel
			// gets the id before its second commit.
			for(PluggablePanelInterface modulepanelinterface : context.owner.pluggablePanels)
				if(modulepanelinterface != null)
					modulepanelinterface.doOk(true);

			context.owner.attachmentPanel.setNoteId(context.owner.note.id);
			context.owner.attachmentPanel.commit(true);
			if(context.owner.linkedItem != null)
			{
				context.owner.linkedItem.noteId = context.owner.note.id;
				context.owner.linkedItem.ownerCode = context.owner.note.ownerCode;
				LinkRegistry.register(context.owner.globalPool, 0, context.owner.linkedItem);
			}
			context.saved = true;
		}
		context.worker.finish();
	}

	public void runSwingUpdate()
	{
		progressComponent.setVisible(false);
		if(!context.saved)
		{
			if(saveSucceeded)
			{
				if(errorMessage == null)
					errorMessage = context.owner.mainBundle.getString("Add/Update_Failed");
				MessageDialog.show(context.owner, errorMessage, context.owner.mainBundle.getString("Error"), JOptionPane.ERROR_MESSAGE, true);
			}
			return;
		} else
		{
			// On success the window closes first if asked, then the save callback receives the
			// saved item.
			if(closeOnSave == NotePanelListener.SAVE_AND_CLOSE)
				context.owner.parentInterface.doClose(false);
			if(context.owner.saveRunnable != null)
			{
				context.owner.saveRunnable.setSavedModuleItemData(new ModuleItemData(context.owner.note.ownerCode, context.owner.note.ownerCode, 0, context.owner.note.id, 0), context.owner.note);
				context.owner.saveRunnable.run();
			}
			// flag 0x1000: the note has attachments
			context.owner.note.flags &= 0xffffefff;
			// With the attachment bit cleared, it is set again only when the attachment panel
			// still holds items.
			if(context.owner.attachmentPanel.getItemCount() > 0)
				context.owner.note.flags |= 4096;
			context.owner.noteListener.onNoteSaved(context.owner.note, context.owner.newNote, true);
			// Cleared after onNoteSaved, so the listener still learns the note was new.
			context.owner.newNote = false;
			context.owner.modified = false;
			return;
		}
	}
}
