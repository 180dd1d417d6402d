// Stands in for the UVC framework's menu (com.uvc.ui.AppMenu).
package com.uvc.ui;

import javax.swing.JMenu;

public class AppMenu extends JMenu
{
}
