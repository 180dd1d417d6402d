// Stands in for the UVC framework's module contract (com.uvc.module.PluggableModuleInterface).
package com.uvc.module;

import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.services.UserPreferenceDataInterface.StoreType;

import java.util.Properties;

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

	void initialize();

	void cleanup();

	void updatePreferences();

	void setupTheme(Properties properties, boolean flag, boolean apply);

	void screenLayoutChanged(LayoutType type, boolean plaf);

	void saveUserProperties(StoreType type);

	boolean matchesFilter(int type, Object object);

	/** A realtime message for this module arrived */
	void refreshCache(int msgCode, int userCode, String[] args);

	void reconnectNotify();

	ModuleType getModuleType();

	PluggablePanelInterface[] getPreferencePanels(PreferencePanelType type);

	PluggablePanelInterface[] getPrintingPreferencePanels();

	void onWakeupFromSystray();

	boolean canCloseAndExit();

	ModuleActionComponentInterface getModuleActionComponentsInterface();
}
