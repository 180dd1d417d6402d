// Stands in for the UVC framework's pluggable page contract (com.uvc.module.PluggablePanelInterface).
package com.uvc.module;

import java.awt.Component;
import java.awt.Window;

public interface PluggablePanelInterface
{
	enum IconType
	{
		SMALL, LARGE
	}

	/** Called by the host before the page is shown; builds the page the first time */
	void initialize(Window owner, Object parent);

	Component getPanel();

	String getTitle();

	/** Called when the host's OK is pressed; false keeps the host open */
	boolean doOk(boolean closing);

	boolean isModified(int type);
}
