package app.note;

import model.records.NoteRecord;

import com.uvc.gui.BackgroundTask;
import com.uvc.gui.treetable.GroupNode;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.tree.TreePath;

/**
 * Loads the notes of the current user into the list, then restores the selection
 */
class NoteListLoadTask implements BackgroundTask
{
	final NoteModulePanel owner;
	private final int searchMode;
	private final int typeIndex;
	private final Date fromDate, toDate;
	private final NoteRecord[] selectedNotes;
	private ArrayList rows;
	//a load that a newer one replaced neither loads nor shows anything (each save reloads twice: itself and the echo)
	private static volatile int lastTask = 0;
	private final int taskNumber = ++lastTask;

	NoteListLoadTask(NoteModulePanel owner, int searchMode, int typeIndex, Date fromDate, Date toDate, NoteRecord[] selectedNotes)
	{
		this.owner = owner;
		this.searchMode = searchMode;
		this.typeIndex = typeIndex;
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.selectedNotes = selectedNotes;
	}

	@Override
	public void run()
	{
		//entry 0 of the Module Type combo (or none) lists every kind of note, the others the table reference one lower
		synchronized (owner.noteTreeModel)
		{
			if (taskNumber == lastTask)
				rows = owner.noteTreeModel.loadNotes(searchMode, (typeIndex <= 0 ? -1 : typeIndex - 1), fromDate, toDate, owner.searchText);
		}
	}

	@Override
	public void runSwingUpdate()
	{
		if (rows == null || taskNumber != lastTask)
			return;

		//the notes selected now, or else those selected when the load began, are selected again
		NoteRecord[] selected = owner.getSelectedNotes();
		if (selected.length == 0)
			selected = selectedNotes;

		GroupNode root = owner.noteTreeModel.getRootNode();
		root.getChildren().clear();
		root.getChildren().addAll(rows);

		owner.noteTable.setGroupOrder(owner.getSortMode() == 0);
		owner.noteTreeModel.fireTreeStructureChanged();
		owner.restoreCollapsedNodes();

		ArrayList paths = new ArrayList();
		for (NoteRecord note : selected)
		{
			NoteNode node = (note == null ? null : owner.noteTreeModel.findNoteNode(note, root));
			if (node != null)
				paths.add(new TreePath(owner.noteTreeModel.getPathToRoot(node, 0)));
		}
		owner.noteTable.getTree().setSelectionPaths((TreePath[])paths.toArray(new TreePath[paths.size()]));

		owner.selectedNote = owner.getSelectedNote();
		owner.refreshPreview(owner.selectedNote);

		owner.noteTable.setCursor(null);
		owner.updateStatusLabel();
		owner.updateToolbarState();
	}
}
