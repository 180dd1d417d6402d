package app.note;

import model.UserPreferences;

import com.uvc.data.UserInfoData;
import com.uvc.gui.BackgroundTask;

import java.util.ArrayList;

class UserComboLoader implements BackgroundTask
{
	final UserNotesPanel panel;
	private ArrayList users;
	
	UserComboLoader(UserNotesPanel userPanel)
	{
		panel = userPanel;
	}
	
	@Override
	public void run()
	{
		// Stays true from here until runSwingUpdate has rebuilt the combo and restored the
		// selection, so the clearing and refilling below run with suppressChange set.
		panel.suppressChange = true;
		users = panel.notesView.loadUserList(); //get list of users
	}
	
	@Override
	public void runSwingUpdate()
	{
		UserInfoData userData;
		// Falls back to the preference user code when the combo has no selection yet.
		int currentUserCode = ((UserPreferences)panel.application.getUserPreferenceData()).userCode;
		if(panel.userCombo.getSelectedItem() != null)
		{
			//get current selected user code from combo
			currentUserCode = ((UserInfoData)panel.userCombo.getSelectedItem()).getUserCode();
		}
		//populate the user combo
		panel.userCombo.removeAllItems();
		int newSelectedIndex = 0;//if user code is not found, select the first item
		for(int i=0; i<users.size(); i++)
		{
			userData = (UserInfoData)users.get(i);
			//new selected index = user whose code matches current user code
			if(currentUserCode == userData.getUserCode())
			{
				// The count before addItem is the index this item gets, e.g. a match found after
				// two items sits at index 2.
				newSelectedIndex = panel.userCombo.getItemCount();
			}
			panel.userCombo.addItem(userData);
		}
		panel.notesView.onUserListLoaded();
		panel.userCombo.setSelectedIndex(newSelectedIndex);
		panel.suppressChange = false;
		panel.notesView.setCursor(null);
		panel.loadSelectedUser(false);
	}
}
