// Stands in for the UVC framework's resource loading helpers (com.uvc.utils.NetworkUtils).
package com.uvc.utils;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

public class NetworkUtils
{
	/** Loads the named image from the theme folder or the classpath of anchor; null when missing */
	public static Image loadImage(boolean fromTheme, String name, Class anchor)
	{
		if (name == null || name.isEmpty())
			return null;
		URL url = anchor.getResource(name.startsWith("/") ? name : "/" + name);
		return url == null ? null : new ImageIcon(url).getImage();
	}
}
