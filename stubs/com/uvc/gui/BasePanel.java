// Stands in for the UVC framework's base panel (com.uvc.gui.BasePanel).
package com.uvc.gui;

import javax.swing.JPanel;

public class BasePanel extends JPanel
{
	public BasePanel(boolean opaque)
	{
		setOpaque(opaque);
	}
}
