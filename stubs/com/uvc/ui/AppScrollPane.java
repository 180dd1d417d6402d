// Stands in for the UVC framework's scroll pane (com.uvc.ui.AppScrollPane).
package com.uvc.ui;

import javax.swing.JScrollPane;

public class AppScrollPane extends JScrollPane
{
	/** The style flag is not used by this stand-in */
	public AppScrollPane(boolean flag)
	{
	}
}
