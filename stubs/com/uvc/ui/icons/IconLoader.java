// Stands in for the UVC framework's icon loader (com.uvc.ui.icons.IconLoader).
package com.uvc.ui.icons;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

/** Loads /Icons/<name>.png from the classpath; a blank 16x16 icon when there is none, never null */
public class IconLoader
{
	private static final Map<String, ImageIcon> cache = new ConcurrentHashMap<>();

	public static ImageIcon getIcon(String name)
	{
		return cache.computeIfAbsent(name, IconLoader::load);
	}

	public static ImageIcon getIcon(String name, boolean cached)
	{
		return getIcon(name);
	}

	private static ImageIcon load(String name)
	{
		URL url = IconLoader.class.getResource("/Icons/" + name + ".png");
		if (url == null)
			return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		return new ImageIcon(url);
	}
}
