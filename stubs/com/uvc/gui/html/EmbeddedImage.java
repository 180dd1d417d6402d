// Stands in for the UVC framework's embedded note image (com.uvc.gui.html.EmbeddedImage).
package com.uvc.gui.html;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.io.File;

import javax.swing.JScrollPane;

/** A local image file shown in a note's HTML, scaled down to the width of the component it is shown in */
public class EmbeddedImage
{
	final File file;
	final Dimension size;
	/** The component whose width the image fits (a scroll pane: its viewport); null = the text pane */
	final Component fitTo;
	/** The decoded image, once loaded */
	volatile Image image;

	public EmbeddedImage(File file, Dimension size, Component fitTo)
	{
		this.file = file;
		this.size = size;
		this.fitTo = fitTo;
	}

	/** The size to show: the image's size, scaled down to the width available in c (or fitTo when set) */
	Dimension getDisplaySize(Component c)
	{
		Component fit = fitTo != null ? fitTo : c;
		if (fit instanceof JScrollPane)
			fit = ((JScrollPane)fit).getViewport();
		int avail = fit == null ? 0 : fit.getWidth() - 20;
		if (avail <= 0 || size.width <= avail)
			return size;
		return new Dimension(avail, Math.max(1, size.height * avail / size.width));
	}
}
