// Stands in for the UVC framework's combo box (com.uvc.ui.AppComboBox).
package com.uvc.ui;

import javax.swing.JComboBox;

public class AppComboBox extends JComboBox<Object>
{
}
