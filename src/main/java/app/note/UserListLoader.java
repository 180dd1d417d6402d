package app.note;

import common.NotesTextArea;

import com.uvc.data.UserInfoData;
import com.uvc.gui.ArrayComboBoxModel;
import com.uvc.gui.BackgroundTask;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.services.UserPreferenceDataInterface;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the attachments of the note and fills in the linked users of the Note Detail Panel
 */
class UserListLoader implements BackgroundTask
{
	final NoteDetailPanel owner;

	UserListLoader(NoteDetailPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		// Remote attachments are requested only for a note with a remote id and a nonzero access
		// level, and only while the pool is online.
		owner.attachmentPanel.loadAttachments(owner.note.id, owner.note.ownerCode, 
				0, (owner.note.remoteId != 0 && owner.noteSettings.accessLevel != 0 && !owner.globalPool.isWorkingOffline()));
	}

	@Override
	public void runSwingUpdate()
	{
		// newNote must be set before setUpPanel and before the owner list below, because both read
		// it.
		if (owner.note.id == 0)
			owner.newNote = true;

		if (owner.note.id == 0 || owner.alert.id == 0)
			owner.loading = true;

		owner.setUpPanel();

		final int noteUserCode = owner.note.ownerCode;

		boolean codeFound = false;

		ArrayList ownerList = new ArrayList();

		for (UserInfoData user : (List<UserInfoData>) owner.userList)
		{
			// For a new note, only users whose access type has 2 in its low four bits are offered.
			if (owner.newNote && (user.getAccessType() & 0xf) != 2)
				continue;

			//clone to keep the original unchanged
			UserInfoData clonedInfo = (UserInfoData)user.clone();

			//use the user's full name
			clonedInfo.setName(clonedInfo.getFullName());

			ownerList.add(clonedInfo);

			if (user.getUserCode() == noteUserCode)
				codeFound = true;
		}

		//add the note's user if not among the linked users
		if (!owner.newNote && !codeFound)
		{
			// For an existing note, the owner is always listed even when not among the users, with
			// the N/A text passed as the fallback name.
			ownerList.add(owner.application.getMessengerModule().getUserInfoDataFromCode(noteUserCode, owner.mainBundle.getString("N/A")));
		}

		owner.owners = new UserInfoData[ownerList.size()];
		ownerList.toArray(owner.owners);

		owner.ownerCombo.setModel(new ArrayComboBoxModel(owner.owners, true));

		// The owner of an existing note cannot be changed. Attachment editing and the attach
		// button follow readOnly.
		if (!owner.newNote)
		{
			owner.ownerCombo.setEnabled(false);

			owner.attachmentPanel.setEditingEnabled(!owner.readOnly, !owner.readOnly); 
			owner.attachButton.setEnabled(!owner.readOnly);

			if ((owner.note.flags & 0x100) > 0)
			{
				owner.linksPanel.setVisible(true);
			}
		}
		else
		{
			owner.linksPanel.setVisible(owner.linkedItem != null);
		}

		//initialize the pluggable panels
		for (PluggablePanelInterface cp: owner.pluggablePanels)
		{
			// Null entries in pluggablePanels are skipped.
			if (cp != null)
			{
				cp.initialize(owner.parentFrame, owner);

				String title = cp.getTitle();

				owner.tabs.addTab(title, null, cp.getPanel());
			}
		}

		// The fields are loaded before contactLinks is set, as the comment below requires.
		owner.loadNoteFields();

		//now that the fields have been initialized, update the linked users
		owner.contactLinks = owner.initialContacts;

		owner.parentInterface.setupWindowLocation(true, 0); 

		//restore the stored splitter position from the local preferences
		((NotesTextArea)owner.notesArea).bindDividerLocation(owner.noteSettings.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE), "NoteFileAttachmentSplitPane", owner.notesEditor, owner.attachmentPanel);

		owner.notesArea.setMinimumSize(new Dimension(100, 150));
		owner.notesArea.setPreferredSize(new Dimension(100, 150));
	}	
}
