// Stands in for the UVC framework's styled panel (com.uvc.ui.StyledPanel).
package com.uvc.ui;

import javax.swing.JPanel;

public class StyledPanel extends JPanel
{
}
