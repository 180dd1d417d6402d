// Stands in for the UVC framework's module popup menu (com.uvc.ui.ModulePopupMenu).
package com.uvc.ui;

import javax.swing.JPopupMenu;

public class ModulePopupMenu extends JPopupMenu
{
}
