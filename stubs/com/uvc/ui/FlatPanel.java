// Stands in for the UVC framework's flat panel (com.uvc.ui.FlatPanel).
package com.uvc.ui;

import javax.swing.JPanel;

public class FlatPanel extends JPanel
{
	/** The style number is not used by this stand-in */
	public FlatPanel(boolean opaque, int style)
	{
		setOpaque(opaque);
	}
}
