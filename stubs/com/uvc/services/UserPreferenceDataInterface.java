// Stands in for the UVC framework's user preference service (com.uvc.services.UserPreferenceDataInterface).
package com.uvc.services;

import com.uvc.data.CategoryData;

import java.awt.Component;

public interface UserPreferenceDataInterface
{
	enum StoreType
	{
		LOCALSTORE, REMOTESTORE
	}

	/** Whether the user holds the product subscription; shows msg (or a default) when asked to and not */
	boolean isSubscribedUser(String product, boolean showMessage, String message, Component parent);

	CategoryData[] getCategoryData(CategoryData.ViewType viewType);

	/** The custom field templates of a module and user, or null */
	String[] getModuleCustomFieldsTemplates(int moduleId, int userCode);

	/** Whether the user's account has room for another item of the module */
	boolean checkAvailableSpace(int moduleId, int userCode, boolean showMessage, boolean flag);
}
