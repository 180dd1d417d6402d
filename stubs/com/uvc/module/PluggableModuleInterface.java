// Stands in for the UVC framework's module contract (com.uvc.module.PluggableModuleInterface).
package com.uvc.module;

public interface PluggableModuleInterface
{
	enum LayoutType
	{
		DEFAULT
	}

	enum PreferencePanelType
	{
		NORMAL
	}

	void updatePreferences();

	/** A realtime message for this module arrived */
	void refreshCache(int msgCode, int userCode, String[] args);
}
