// Stands in for the UVC framework's header panel (com.uvc.ui.controls.HeaderPanel).
package com.uvc.ui.controls;

import javax.swing.JPanel;

public class HeaderPanel extends JPanel
{
	/** The style flags are not used by this stand-in */
	public HeaderPanel(boolean flag1, boolean flag2)
	{
	}
}
