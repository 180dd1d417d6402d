// Stands in for the UVC framework's base of a preference (options) page.
package com.uvc.module;

import com.uvc.SaveWaitObject;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JPanel;

public abstract class AbstractPreferencePanel extends JPanel implements PluggablePanelInterface
{
	/** The dialog that shows the page */
	public Window parentDialog;
	/** Set once initializeComponents() has built the page */
	protected boolean bInitialized = false;
	/** When set by doOk(), the host waits for its signal before closing */
	public SaveWaitObject saveWaitObj;

	public void initialize(Window owner, Object parent)
	{
		parentDialog = owner;
		if (!bInitialized)
		{
			initializeComponents();
			bInitialized = true;
		}
	}

	protected abstract void initializeComponents();

	public Component getPanel()
	{
		return this;
	}

	public boolean isModified(int type)
	{
		return false;
	}
}
