// Stands in for the UVC framework's styled radio button (com.uvc.ui.StyledRadioButton).
package com.uvc.ui;

import javax.swing.JRadioButton;

public class StyledRadioButton extends JRadioButton
{
}
