// Stands in for the UVC framework's plain panel (com.uvc.ui.PlainPanel).
package com.uvc.ui;

import javax.swing.JPanel;

public class PlainPanel extends JPanel
{
}
