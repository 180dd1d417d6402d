// Stands in for the UVC framework's refresh callback (com.uvc.core.RefreshScreenInterface).
package com.uvc.core;

public interface RefreshScreenInterface
{
	enum RefreshType
	{
		NORMAL, UPDATEPREFFOLDERS, UPDATEPREFCUSTOMFIELDS, REFRESHCACHE, REFRESHUSERCACHE, ACCOUNTMAINTENANCE, RECONNECTNOTIFY
	}

	void refreshScreen(RefreshType type, Object context);
}
