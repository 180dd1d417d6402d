// Stands in for the UVC framework's image helpers (com.uvc.gui.image.ImageUtils).
package com.uvc.gui.image;

import java.awt.Dimension;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageUtils
{
	/** The pixel size of the image at url, read from its header; null when it is not a readable image */
	public static Dimension getImageSize(URL url)
	{
		try (InputStream in = url.openStream(); ImageInputStream iis = ImageIO.createImageInputStream(in))
		{
			Iterator<ImageReader> readers = iis == null ? null : ImageIO.getImageReaders(iis);
			if (readers == null || !readers.hasNext())
				return null;
			ImageReader reader = readers.next();
			try
			{
				reader.setInput(iis);
				return new Dimension(reader.getWidth(0), reader.getHeight(0));
			}
			finally
			{
				reader.dispose();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
