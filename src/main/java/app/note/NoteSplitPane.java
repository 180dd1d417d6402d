package app.note;

import plugin.attachment.AttachmentItem;
import plugin.attachment.AttachmentTableListener;

import com.uvc.gui.RestorableSplitPane;
import com.uvc.services.UserPreferenceDataInterface;

import javax.swing.event.TableModelEvent;

/**
 * A split pane that manages the note attachment area (divider location, visibility)
 */
class NoteSplitPane extends RestorableSplitPane implements AttachmentTableListener
{
	/**
	 * Set once the divider has been restored. Until then, saveDividerLocation stores nothing, so
	 * the stored height is not overwritten.
	 */
	boolean restored = false;
	final NotePanel owner;

	NoteSplitPane(NotePanel owner)
	{
		super();

		this.owner = owner;
	}

	/**
	 * Store the current height of the attachment area
	 */
	public void saveDividerLocation()
	{
		if (restored && owner.attachmentArea.isVisible())
		{
			// Stored as the height below the divider, so it still applies after the pane is
			// resized. For example, height 600 with the divider at 450 stores 150.
			owner.noteSettings.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE)
			.putInt(null, "NoteFileAttachmentSplitPane", 
					getHeight() - getDividerLocation());
		}
	}

	/**
	 * Restore the stored height of the attachment area, or split in half if it doesn't fit
	 */
	protected void restoreDividerLocation()
	{
		if (!owner.attachmentArea.isVisible())
			return;

		int attDelta = 80;

		//the stored value is the height of the attachment area, measured from the bottom
		int loc = getHeight() - 
		owner.noteSettings.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE)
		.getInt(null, "NoteFileAttachmentSplitPane", 
				attDelta);

		// The stored height is used only when the divider stays more than 10 pixels from the top
		// and more than 80 from the bottom. Otherwise the pane is split in half. For example,
		// height 400 with 150 stored puts the divider at 250.
		if (loc > 10 && loc < getHeight() - attDelta)
			setDividerLocation(loc);
		else
			setDividerLocation(getHeight() / 2);

		setDividerSize(getDefaultDividerSize());

		restored = true;
	}

	/**
	 * Show or hide the attachment area
	 * @param value the new state
	 */
	public void setAttachmentsVisible(boolean value)
	{
		// Once the divider is restored, a call that keeps the current visibility does nothing.
		if (restored && ((owner.attachmentArea.isVisible() ^ value) == false)) //no change
			return;

		if (value)
		{
			owner.attachmentArea.setVisible(true);

			//if we haven't been here before, don't restore the divider location unless we are already visible
			if (!restored && !isShowing())
				pendingRestore = true;
			else
				updateDividerLocation();
		}
		else
		{
			//store the divider location before hiding
			saveDividerLocation();

			owner.attachmentArea.setVisible(false);
			setDividerSize(0);
		}
	}

	public void onTableChanged(TableModelEvent e, boolean uncommittedAdd)
	{
		// Ignores table events for the attachments of any note other than the one shown.
		if (owner.currentNote == null || owner.currentNote.id != owner.attachmentPanel.getParentId())
			return;

		int count = owner.attachmentPanel.getAttachmentCount();
		AttachmentItem[] attachments = owner.attachmentPanel.getAttachments();

		//cache the attachments of the note
		owner.attachmentCache.put(owner.currentNote, attachments);

		//reload the note once, so that the attachment images are shown
		if (count > 0 && owner.lastNote != owner.currentNote && owner.htmlKit.imagesExpected && owner.htmlKit.cachedAttachments == null)
		{
			// lastNote is set to this note below, so the same note is not reloaded again on the
			// next event.
			owner.showNote(owner.currentNote, owner.readOnly);
		}

		owner.lastNote = owner.currentNote;
	}

}
