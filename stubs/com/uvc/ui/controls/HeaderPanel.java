// Stands in for the UVC framework's header panel (com.uvc.ui.controls.HeaderPanel).
package com.uvc.ui.controls;

import javax.swing.JPanel;

public class HeaderPanel extends JPanel
{
	/** A header that is shown from the start when visible is set; the style flag is not used */
	public HeaderPanel(boolean visible, boolean styled)
	{
		setVisible(visible);
	}
}
