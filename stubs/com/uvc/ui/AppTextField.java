// Stands in for the UVC framework's text field (com.uvc.ui.AppTextField).
package com.uvc.ui;

import javax.swing.JTextField;

public class AppTextField extends JTextField
{
}
