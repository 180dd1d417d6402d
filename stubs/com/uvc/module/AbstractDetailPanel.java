// Stands in for the UVC framework's base of a detail (item) window panel.
package com.uvc.module;

import com.uvc.services.WindowInterface;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JPanel;

public abstract class AbstractDetailPanel extends JPanel implements PluggablePanelInterface
{
	/** The window that shows this panel */
	public Window parentFrame;
	/** The host's handle of that window */
	public WindowInterface parentInterface;

	public void initialize(Window parentFrame, Object parentInterface)
	{
		this.parentFrame = parentFrame;
		this.parentInterface = (WindowInterface)parentInterface;
	}

	public Component getPanel()
	{
		return this;
	}

	public String getTitle()
	{
		return "";
	}

	public boolean doOk(boolean closing)
	{
		return true;
	}

	public boolean isModified(int type)
	{
		return false;
	}

	/** Called when the user closes the window; false keeps it open */
	public boolean componentClosing(boolean allowCancel)
	{
		return true;
	}

	/** Called after the window is shown */
	public void componentShown()
	{
	}
}
