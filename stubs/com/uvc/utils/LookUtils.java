// Stands in for the UVC framework's look-and-feel helpers (com.uvc.utils.LookUtils).
package com.uvc.utils;

import javax.swing.UIManager;

public class LookUtils
{
	/** Whether the current look and feel uses compact rows */
	public static boolean isCompactLook()
	{
		return !UIManager.getLookAndFeel().getID().equals("Metal");
	}
}
