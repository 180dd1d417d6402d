// Stands in for the UVC framework's save callback (com.uvc.module.SaveRunnable).
package com.uvc.module;

import com.uvc.data.ModuleItemData;

/** Run by a module after it saved an item that another module asked it to create or edit */
public interface SaveRunnable extends Runnable
{
	void setSavedModuleItemData(ModuleItemData item, Object record);
}
