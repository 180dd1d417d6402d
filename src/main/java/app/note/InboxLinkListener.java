/*
 * Adds one "New Note from Message" entry to another module's toolbar or menus and turns the chosen
 * message into a new note linked to it. getModuleUILinkItems builds the entry as either a toolbar
 * button or a menu item, both firing NewMessageLinkNoteAction, and remembers it per container.
 * updateModuleUILinkItems later enables that entry only while something is selected.
 * moduleUILinkActionPerformed opens a new note window, fills it from the first selected message,
 * links it back and hands over the commit callback.
 */
package app.note;

import common.LinkedItem;

import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.ModuleItemData;
import com.uvc.module.ModuleActionComponentInterface.ParentType;
import com.uvc.module.ModuleActionComponentLinkInterface;
import com.uvc.module.SaveRunnable;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.LocalizedMenuItem;
import com.uvc.ui.ModuleToolbarButton;
import com.uvc.utils.ArrayMap;

import java.awt.event.ActionEvent;

/**
 * Offers "New Note from Message" to the Inbox module: the note gets the message's subject and text and is linked to it
 */
class InboxLinkListener implements ModuleActionComponentLinkInterface
{
	final NoteModulePanel owner;
	/**
	 * Maps each container to the one-element array built for it, so updateModuleUILinkItems can
	 * find the component to enable.
	 */
	private final ArrayMap linkItems = new ArrayMap();

	InboxLinkListener(NoteModulePanel owner)
	{
		this.owner = owner;
	}

	@Override
	public ModuleActionComponentData[] getModuleUILinkItems(ItemType itemType, Object container)
	{
		ModuleActionComponentData[] items = new ModuleActionComponentData[1];

		if (itemType == ItemType.TOOLBAR)
		{
			ModuleToolbarButton button = new ModuleToolbarButton();
			button.setAction(ActionFactory.createPlainActionWithText("Resources/Note/LocaleInfo", "New_Note", "New_Note_from_Message", "NewMessageLinkNoteAction", null));
			button.setIconKey("Note/New");
			items[0] = new ModuleActionComponentData(ParentType.TOOLBARS, -1, button);
		}
		else
		{
			items[0] = new ModuleActionComponentData(ParentType.DEFAULT, -1, new LocalizedMenuItem(ActionFactory.createAction("Resources/Note/LocaleInfo", "New_Note_from_Message", "NewMessageLinkNoteAction", null)));
		}

		// A second call for the same container replaces the earlier entry, so only the newest
		// component is enabled or disabled.
		linkItems.put(container, items);
		return items;
	}

	@Override
	public void moduleUILinkActionPerformed(ActionEvent event, int userCode, Object[] selections, SaveRunnable onTableCommit)
	{
		// Commands of other link listeners and empty selections are ignored; with several selected
		// messages only the first becomes a note.
		if (!event.getActionCommand().equals("NewMessageLinkNoteAction") || selections == null || selections.length == 0)
			return;

		//the Inbox hands the message as an item whose extra data holds its subject and text
		ModuleItemData message = (ModuleItemData)selections[0];
		String[] texts = (String[])message.extraParam;

		NoteDetailPanel detailPanel = owner.openNewNoteWindow(userCode, 0, 0, userCode, null, null);
		detailPanel.setContent(texts[0], texts[1], null);
		detailPanel.setLinkedItem(new LinkedItem(0, (short)0, 3, 0, (short)message.getType(), message.getTableRefCode(), userCode, message.getOwnerUserCode(), 0));
		// The note window gets the caller's commit callback so its save can run it.
		detailPanel.setSaveRunnable(onTableCommit);
	}

	@Override
	public void updateModuleUILinkItems(ItemType itemType, Object container, int userCode, Object[] selections)
	{
		ModuleActionComponentData[] items = (ModuleActionComponentData[])linkItems.get(container);

		// Null when the container never got items from getModuleUILinkItems, in which case nothing
		// changes.
		if (items != null)
			items[0].getComponent().setEnabled(selections != null && selections.length > 0);
	}
}
