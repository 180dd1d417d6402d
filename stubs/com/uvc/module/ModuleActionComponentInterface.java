// Stands in for the UVC framework's menu/toolbar contribution contract.
package com.uvc.module;

import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPanel;

public interface ModuleActionComponentInterface
{
	enum LoadingPhase
	{
		PHASE1, PHASE2
	}

	/** Where the host places a contributed component */
	enum ParentType
	{
		DEFAULT, MENUBAR, VIEW, MAIN_TOOLBAR, TOOLBARS
	}

	List setupMainMenuItems(LoadingPhase phase);

	List setupToolbarItems(LoadingPhase phase);

	/** Called before a module menu is shown */
	void updateUIMainMenu(JMenu menu, ParentType parentId);

	void setupQuickLinks(JPanel panel, int gap);
}
