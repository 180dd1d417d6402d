// Stands in for the UVC framework's styled scroll pane (com.uvc.gui.StyledScrollPane).
package com.uvc.gui;

import javax.swing.JScrollPane;

public class StyledScrollPane extends JScrollPane
{
}
