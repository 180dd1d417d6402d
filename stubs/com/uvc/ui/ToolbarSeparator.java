// Stands in for the UVC framework's toolbar separator (com.uvc.ui.ToolbarSeparator).
package com.uvc.ui;

import javax.swing.JToolBar;

public class ToolbarSeparator extends JToolBar.Separator
{
}
