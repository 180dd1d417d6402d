// Stands in for the UVC desktop's window menu (com.uvc.services.WindowMenuInterface).
package com.uvc.services;

import javax.swing.JComponent;

public interface WindowMenuInterface
{
	JComponent getWindowMenu();
}
