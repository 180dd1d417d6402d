// Stands in for the UVC framework's styled button (com.uvc.gui.StyledButton).
package com.uvc.gui;

import javax.swing.JButton;

public class StyledButton extends JButton
{
}
