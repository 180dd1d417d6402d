// Stands in for the UVC framework's content panel (com.uvc.gui.ContentPanel).
package com.uvc.gui;

import javax.swing.JPanel;

public class ContentPanel extends JPanel
{
	public ContentPanel(boolean opaque)
	{
		setOpaque(opaque);
	}
}
