package app.note;

import ui.notes.NoteDataSet;

import com.uvc.data.ModuleItemData;
import com.uvc.gui.BackgroundTask;
import com.uvc.gui.MessageDialog;
import com.uvc.module.PluggablePanelInterface;

import common.links.LinkRegistry;

import javax.swing.JComponent;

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
		if(!context.owner.mainPanel.commit(false))
		{
			saveSucceeded = false;
			context.worker.finish();
			return;
		}
		if(context.owner.parentFrame && !context.owner.refreshWaiter.getUserPreferenceData().checkAvailableSpace(9, context.owner.noteTreeModel.ownerCode, true, false))
		{
			if(!context.owner.noteTable.isDisconnected())
				errorMessage = context.owner.sortMode.getString("AccountMaintenaceAvailableResourceWarning");
			context.worker.finish();
			return;
		}
		int i = 0;
		context.owner.noteTreeModel.userIdCode = context.owner.noteTable.getUserIDCode();
		// flag 0x100: the note is shown with the inbox icon
		if(context.owner.cacheLock != null && context.owner.cacheLock.kind == 100)
			context.owner.noteTreeModel.flags |= 256;
		if(NoteDataSet.saveNote(context.owner.noteTable, context.owner.noteTreeModel, context.owner.moduleContext, context.owner.parentFrame, false))
		{
			int k = 1;
			for(PluggablePanelInterface modulepanelinterface : context.owner.categories)
				if(modulepanelinterface != null)
					modulepanelinterface.doOk(true);

			context.owner.mainPanel.setNoteId(context.owner.noteTreeModel.id);
			context.owner.mainPanel.commit(true);
			if(context.owner.cacheLock != null)
			{
				context.owner.cacheLock.itemId = context.owner.noteTreeModel.id;
				context.owner.cacheLock.ownerCode = context.owner.noteTreeModel.ownerCode;
				LinkRegistry.register(context.owner.noteTable, 0, context.owner.cacheLock);
			}
			context.flag = true;
		}
		context.worker.finish();
	}

	public void runSwingUpdate()
	{
		progressComponent.setVisible(false);
		if(!context.flag)
		{
			if(saveSucceeded)
			{
				if(errorMessage == null)
					errorMessage = context.owner.sortMode.getString("Add/Update_Failed");
				MessageDialog.show(context.owner, errorMessage, context.owner.sortMode.getString("Error"), 0, true);
			}
			return;
		} else
		{
			if(closeOnSave == 1)
				context.owner.parentInterface.doClose(false);
			if(context.owner.userPreferences != null)
			{
				context.owner.userPreferences.setSavedModuleItemData(new ModuleItemData(context.owner.noteTreeModel.ownerCode, context.owner.noteTreeModel.ownerCode, 0, context.owner.noteTreeModel.id, 0), context.owner.noteTreeModel);
				context.owner.userPreferences.run();
			}
			// flag 0x1000: the note has attachments
			context.owner.noteTreeModel.flags &= 0xffffefff;
			if(context.owner.mainPanel.getItemCount() > 0)
				context.owner.noteTreeModel.flags |= 4096;
			context.owner.selectedNote.noteSaved(context.owner.noteTreeModel, context.owner.parentFrame, true);
			context.owner.parentFrame = false;
			context.owner.dirty = false;
			return;
		}
	}
}
