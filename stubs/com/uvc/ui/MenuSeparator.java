// Stands in for the UVC framework's menu separator (com.uvc.ui.MenuSeparator).
package com.uvc.ui;

import javax.swing.JPopupMenu;

public class MenuSeparator extends JPopupMenu.Separator
{
}
