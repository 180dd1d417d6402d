// Stands in for the UVC framework's styled check box (com.uvc.ui.StyledCheckBox).
package com.uvc.ui;

import javax.swing.JCheckBox;

public class StyledCheckBox extends JCheckBox
{
}
