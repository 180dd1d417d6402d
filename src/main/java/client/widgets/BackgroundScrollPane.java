/*
 * Paints a background colour and an optional image in the viewport behind the scrolled view.
 * createViewport installs an opaque viewport that fills itself with its background colour and then
 * calls paintImage. setBackgroundImage and setBackgroundColor store their values and repaint, and
 * the view has to be non-opaque for either to show through.
 */
package client.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import theme.NoteColorUtils;

/** A scroll pane whose viewport paints a colour and a themed image behind its (non-opaque) view */
public class BackgroundScrollPane extends JScrollPane
{
	private Image image;
	private int position = NoteColorUtils.BOTTOM_RIGHT;

	@Override
	protected JViewport createViewport()
	{
		JViewport viewport = new JViewport()
		{
			@Override
			protected void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				paintImage(this, g);
			}
		};
		viewport.setOpaque(true);
		return viewport;
	}

	/** Shows image (null for none) at a NoteColorUtils position behind view, which is made non-opaque */
	public void setBackgroundImage(Image image, int position, Component view)
	{
		this.image = image;
		this.position = position;
		if (view instanceof JComponent)
			((JComponent) view).setOpaque(false);
		// A fixed image must be repainted, not blitted, while scrolling
		getViewport().setScrollMode(image == null ? JViewport.BLIT_SCROLL_MODE : JViewport.SIMPLE_SCROLL_MODE);
		getViewport().repaint();
	}

	public void setBackgroundColor(Color color)
	{
		getViewport().setBackground(color);
		getViewport().repaint();
	}

	private void paintImage(JViewport viewport, Graphics g)
	{
		if (image == null)
			return;
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		// An image that has not finished loading reports a width or height of -1, so nothing is
		// drawn until it has.
		if (w <= 0 || h <= 0)
			return;
		int vw = viewport.getWidth();
		int vh = viewport.getHeight();
		if (position == NoteColorUtils.TILE)
		{
			// Tiles start at the top-left corner; partial tiles at the right and bottom edges are
			// clipped by the viewport.
			for (int y = 0; y < vh; y += h)
				for (int x = 0; x < vw; x += w)
					g.drawImage(image, x, y, null);
			return;
		}
		// Any axis a position does not pin stays centred. With a 400 by 300 viewport and a 100 by
		// 50 image, the centre gives x = 150, y = 125, and BOTTOM_RIGHT gives x = 300, y = 250. An
		// image larger than the viewport gets a negative offset and is cropped.
		int x = (vw - w) / 2;
		int y = (vh - h) / 2;
		if (position == NoteColorUtils.TOP_LEFT || position == NoteColorUtils.BOTTOM_LEFT)
			x = 0;
		else if (position == NoteColorUtils.TOP_RIGHT || position == NoteColorUtils.BOTTOM_RIGHT)
			x = vw - w;
		if (position == NoteColorUtils.TOP_LEFT || position == NoteColorUtils.TOP_RIGHT)
			y = 0;
		else if (position == NoteColorUtils.BOTTOM_LEFT || position == NoteColorUtils.BOTTOM_RIGHT)
			y = vh - h;
		g.drawImage(image, x, y, null);
	}
}
