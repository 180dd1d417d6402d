/*
 * Hosts the notes view under a toolbar whose user combo picks whose notes are shown. A change of
 * selection passes the user to the notes view unless suppressChange is set. A refresh while hidden
 * only marks needsRefresh and refreshes the view, and the full background load runs when the panel
 * is shown. A refresh while visible loads at once.
 */
package app.note;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.UserInfoData;
import com.uvc.gui.BasePanel;
import com.uvc.gui.PopupComboBox;
import com.uvc.gui.toolbar.UserToolbar;
import com.uvc.services.GlobalPoolInterface;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import client.core.GlobalPool;

public class UserNotesPanel extends BasePanel
	implements RefreshScreenInterface, ActionListener, ComponentListener
{
	private final GlobalPoolInterface connection;
	private final Frame ownerFrame;
	final NoteModulePanel notesView;
	final PopupComboBox userCombo;
	final UserToolbar toolbar;
	final AbstractApplication application;
	boolean suppressChange;
	private boolean needsRefresh;

	public UserNotesPanel(Frame ownerFrame, GlobalPoolInterface connection, NoteModulePanel notesView, AbstractApplication application)
	{
		super(true);
		suppressChange = false;
		// The BorderLayout must be in place before the toolbar and view are added with their
		// constraints.
		initLayout();
		this.connection = connection;
		this.ownerFrame = ownerFrame;
		this.notesView = notesView;
		this.application = application;
		needsRefresh = true;
		toolbar = new UserToolbar();
		userCombo = toolbar.getUserCombo();
		toolbar.add(userCombo, BorderLayout.CENTER);
		add(toolbar, BorderLayout.NORTH);
		add(notesView, BorderLayout.CENTER);
		notesView.buildSearchBar(toolbar.getSearchBar());
		userCombo.setActionCommand("UserComboAction");
		userCombo.addActionListener(this);
	}

	public void onPanelLoaded()
	{
	}

	private void loadInBackground()
	{
		// Cleared before the load starts, so a later show event does not start a second load;
		// UserComboLoader runs on the application thread pool.
		needsRefresh = false;
		notesView.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		application.getThreadPool().invokeInBackground(new UserComboLoader(this));
	}

	private void initLayout()
	{
		setLayout(new BorderLayout());
	}

	public void actionPerformed(ActionEvent actionevent)
	{
		if(actionevent.getActionCommand() == "UserComboAction")
		{
			if(suppressChange)
				return;
			loadSelectedUser(true);
		}
	}

	final void loadSelectedUser(boolean b)
	{
		UserInfoData su = (UserInfoData)userCombo.getSelectedItem();
		// Nothing happens when the combo has no selection.
		if(su == null)
			return;
		notesView.setCurrentUser(su);
	}

	public void refreshScreen(RefreshType refreshtype, Object obj)
	{
		if(!isShowing())
		{
			needsRefresh = true;
			notesView.refreshScreen(refreshtype, null);
		} else
		{
			loadInBackground();
		}
	}

	public void componentShown(ComponentEvent componentevent)
	{
		if(!isShowing())
			return;
		application.modulePanelShown(this);
		// If the connection is down and not in offline mode, a reconnect is started and the rest
		// is skipped. Otherwise the view is told whether its data is still current before any
		// reload.
		if(connection.isDisconnected() && !connection.isWorkingOffline())
		{
			((GlobalPool)connection).getConnection().reconnect(true);
			return;
		}
		notesView.onPanelShown(componentevent, !needsRefresh);
		if(needsRefresh)
			loadInBackground();
	}

	public void componentMoved(ComponentEvent componentevent)
	{
	}

	public void componentResized(ComponentEvent componentevent)
	{
	}

	public void componentHidden(ComponentEvent componentevent)
	{
	}
}
