// Stands in for the UVC framework's glass pane factory (com.uvc.gui.GlassPaneFactory).
package com.uvc.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;

public class GlassPaneFactory
{
	/**
	 * A translucent pane with the wait cursor that takes the focus when shown and swallows mouse and key input.
	 * theme and animated are the real factory's look options; not used here.
	 */
	public static JComponent createBusyPane(Object theme, boolean animated)
	{
		JComponent pane = new JComponent()
		{
			@Override
			protected void paintComponent(Graphics g)
			{
				g.setColor(new Color(128, 128, 128, 64));
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		pane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		MouseAdapter mouse = new MouseAdapter()
		{
		};
		pane.addMouseListener(mouse);
		pane.addMouseMotionListener(mouse);
		pane.addMouseWheelListener(mouse);
		pane.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				e.consume();
			}

			@Override
			public void keyTyped(KeyEvent e)
			{
				e.consume();
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
				e.consume();
			}
		});
		pane.setFocusTraversalKeysEnabled(false);
		pane.setFocusable(true);
		pane.addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentShown(ComponentEvent e)
			{
				pane.requestFocusInWindow();
			}
		});
		return pane;
	}
}
