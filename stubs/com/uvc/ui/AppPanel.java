// Stands in for the UVC framework's panel (com.uvc.ui.AppPanel).
package com.uvc.ui;

import javax.swing.JPanel;

public class AppPanel extends JPanel
{
}
