// Stands in for the UVC framework's bordered panel (com.uvc.gui.panels.BorderedPanel).
package com.uvc.gui.panels;

import javax.swing.JPanel;

/** The callers set the border themselves */
public class BorderedPanel extends JPanel
{
	/** The border style number is not used by this stand-in */
	public BorderedPanel(int style)
	{
	}
}
