// Stands in for the UVC framework's session/connection service (com.uvc.services.GlobalPoolInterface).
package com.uvc.services;

import com.uvc.database.LocalDatabaseManager;
import com.uvc.database.RemoteProcedureInterface;

public interface GlobalPoolInterface
{
	/** The logged-in user */
	int getUserIDCode();

	boolean isWorkingOffline();

	boolean isDisconnected();

	boolean isLocalCachingEnabled();

	/** A call of the named server procedure with paramCount parameters */
	RemoteProcedureInterface getRemoteProcedure(String name, int paramCount, Object options);

	LocalDatabaseManager getLocalDatabaseManager();
}
