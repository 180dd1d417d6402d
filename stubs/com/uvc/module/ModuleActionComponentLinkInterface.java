// Stands in for the UVC framework's cross-module link contract.
package com.uvc.module;

import com.uvc.data.ModuleActionComponentData;

import java.awt.event.ActionEvent;

public interface ModuleActionComponentLinkInterface
{
	enum ItemType
	{
		MENU, POPUPMENU, TOOLBAR
	}

	ModuleActionComponentData[] getModuleUILinkItems(ItemType type, Object container);

	void moduleUILinkActionPerformed(ActionEvent event, int userCode, Object[] selections, SaveRunnable onTableCommit);

	void updateModuleUILinkItems(ItemType type, Object container, int userCode, Object[] selections);
}
