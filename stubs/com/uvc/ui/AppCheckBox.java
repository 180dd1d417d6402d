// Stands in for the UVC framework's check box (com.uvc.ui.AppCheckBox).
package com.uvc.ui;

import javax.swing.JCheckBox;

public class AppCheckBox extends JCheckBox
{
}
