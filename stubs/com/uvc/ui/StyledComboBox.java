// Stands in for the UVC framework's styled combo box (com.uvc.ui.StyledComboBox).
package com.uvc.ui;

import javax.swing.JComboBox;

public class StyledComboBox extends JComboBox<Object>
{
}
