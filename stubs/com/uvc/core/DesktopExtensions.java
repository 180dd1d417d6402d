// Stands in for the UVC desktop's window helpers (com.uvc.core.DesktopExtensions).
package com.uvc.core;

import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class DesktopExtensions
{
	/** The root pane that hosts glass panes and dialogs over a component */
	public JRootPane getGlassPaneParent(Component component)
	{
		return SwingUtilities.getRootPane(component);
	}

	/** The active frame of the desktop, or its first visible frame */
	public Frame getActiveFrame()
	{
		Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		while (w != null && !(w instanceof Frame))
			w = w.getOwner();
		if (w != null)
			return (Frame)w;
		for (Frame f : Frame.getFrames())
			if (f.isVisible())
				return f;
		return null;
	}
}
