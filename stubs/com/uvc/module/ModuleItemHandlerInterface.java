// Stands in for the UVC framework's item handler contract (com.uvc.module.ModuleItemHandlerInterface).
package com.uvc.module;

import com.uvc.data.ModuleItemData;

public interface ModuleItemHandlerInterface
{
	/** Opens the item; true when this handler owned and opened it */
	boolean openItem(ModuleItemData item, boolean readOnly, SaveRunnable onTableCommit);

	boolean updateInPlaceItem(ModuleItemData item, String summary, int userCode);
}
