// Stands in for the UVC framework's application interface (com.uvc.core.ApplicationInterface).
package com.uvc.core;

public interface ApplicationInterface
{
	/** The desktop's modules; the id is the module number used by item handlers */
	enum ModuleType
	{
		INBOX(100), CONTACT(2), NOTE(3);

		public final int id;

		ModuleType(int id)
		{
			this.id = id;
		}
	}

	enum PluggablePanelType
	{
		NOTEFRAME
	}
}
