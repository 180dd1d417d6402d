// Stands in for the UVC desktop's detail-window handle (com.uvc.services.WindowInterface).
package com.uvc.services;

import com.uvc.data.ModuleActionComponentData;
import com.uvc.module.AbstractDetailPanel;

import javax.swing.JComponent;

public interface WindowInterface
{
	/** Closes the window; with allowCancel the panel may keep it open (componentClosing) */
	void doClose(boolean allowCancel);

	void activate();

	AbstractDetailPanel getDetailPanel();

	void setTitle(String title);

	void setMenuItems(ModuleActionComponentData[] items);

	void setToolbarItems(ModuleActionComponentData[] items);

	void setGlassPane(JComponent pane);

	/** Sizes and places the window (at its stored position when restore is set) */
	void setupWindowLocation(boolean restore, int offset);
}
