package app.note;

import com.uvc.gui.GlassPaneFactory;
import com.uvc.gui.ProgressListener;

import javax.swing.JComponent;

/**
 * Handles the progress events of the Note Detail Panel
 */
class NotePanelListener implements ProgressListener
{
	boolean flag;

	final com.uvc.ProgressTracker worker;

	final NoteDetailPanel owner;
	static final int LOADING_STATE = 1;
	static final int STATE_IDLE = 0;
	static final int STATE_DONE = 2;
	static final int PROGRESS_MAX = 100;

	NotePanelListener(NoteDetailPanel owner)
	{
		this.owner = owner;
		flag = false;
		worker = new com.uvc.ProgressTracker();
	}

	@Override
	public void onProgressAction(int progressEvent, int state)
	{
		if (progressEvent == STATE_DONE)
		{
			if (state == 0)
			{
				owner.validateAndSave(1, true, false);
			}
			else if (state == 1)
			{
				owner.parentInterface.doClose(false);
			}
		}

		//show a busy glass pane and run the task in the background
		if (!(progressEvent == STATE_IDLE || progressEvent == LOADING_STATE))
			return;

		if (!(state == 0 || state == PROGRESS_MAX))
			return;

		JComponent p = GlassPaneFactory.createBusyPane(owner.noteSettings.uiTheme, false);

		owner.parentInterface.setGlassPane(p);
		p.setVisible(true);

		owner.application.getThreadPool().invokeInBackground(new SaveNoteTask(this, p, progressEvent));
	}
}
