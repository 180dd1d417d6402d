/*
 * Handles progress actions from the note detail panel. For CLOSE_ANSWERED, Yes validates, saves
 * and closes, and No closes without saving. SAVE or SAVE_AND_CLOSE with Yes or NOT_ASKED shows a
 * busy glass pane and runs SaveNoteTask in the background.
 */
package app.note;

import com.uvc.gui.GlassPaneFactory;
import com.uvc.gui.ProgressListener;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Handles the progress events of the Note Detail Panel
 */
class NotePanelListener implements ProgressListener
{
	boolean saved;

	final com.uvc.ProgressTracker worker;

	final NoteDetailPanel owner;
	static final int SAVE_AND_CLOSE = 1;
	static final int SAVE = 0;
	static final int CLOSE_ANSWERED = 2;
	/**
	 * Treated like a Yes answer, so a save that asked nothing still proceeds.
	 */
	static final int NOT_ASKED = 100;

	NotePanelListener(NoteDetailPanel owner)
	{
		this.owner = owner;
		saved = false;
		worker = new com.uvc.ProgressTracker();
	}

	@Override
	public void onProgressAction(int action, int answer)
	{
		if (action == CLOSE_ANSWERED)
		{
			if (answer == JOptionPane.YES_OPTION)
			{
				owner.validateAndSave(SAVE_AND_CLOSE, true, false);
			}
			else if (answer == JOptionPane.NO_OPTION)
			{
				owner.parentInterface.doClose(false);
			}
		}

		//show a busy glass pane and run the task in the background
		if (!(action == SAVE || action == SAVE_AND_CLOSE))
			return;

		if (!(answer == JOptionPane.YES_OPTION || answer == NOT_ASKED))
			return;

		JComponent p = GlassPaneFactory.createBusyPane(owner.noteSettings.uiTheme, false);

		owner.parentInterface.setGlassPane(p);
		p.setVisible(true);

		owner.application.getThreadPool().invokeInBackground(new SaveNoteTask(this, p, action));
	}
}
