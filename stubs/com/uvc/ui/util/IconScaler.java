// Stands in for the UVC framework's icon scaler (com.uvc.ui.util.IconScaler).
package com.uvc.ui.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class IconScaler
{
	/** A copy of the icon drawn at width x height with bicubic interpolation */
	public static ImageIcon scale(ImageIcon icon, int width, int height, boolean smooth)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.drawImage(icon.getImage(), 0, 0, width, height, null);
		g.dispose();
		return new ImageIcon(image);
	}
}
