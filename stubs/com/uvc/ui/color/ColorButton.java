// Stands in for the UVC framework's colour button (com.uvc.ui.color.ColorButton).
package com.uvc.ui.color;

import com.uvc.utils.LocaleUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A button showing a colour swatch; a click offers the default colour or a JColorChooser. The value is an
 * RGB int (0xRRGGBB), -1 for the default colour.
 */
public class ColorButton extends JButton
{
	private Color defaultColor = Color.white;
	private int value = -1;

	public ColorButton()
	{
		setIcon(new Swatch());
		addActionListener(e -> {
			JPopupMenu menu = new JPopupMenu();
			JMenuItem defaultItem = new JMenuItem(LocaleUtils.getText("Default"));
			defaultItem.addActionListener(a -> setColorValue(-1));
			String chooseText = LocaleUtils.getText("More_Colors...");
			JMenuItem chooseItem = new JMenuItem(chooseText);
			chooseItem.addActionListener(a -> {
				Color c = JColorChooser.showDialog(this, chooseText, getColor());
				if (c != null)
					setColorValue(c.getRGB() & 0xFFFFFF);
			});
			menu.add(defaultItem);
			menu.add(chooseItem);
			menu.show(this, 0, getHeight());
		});
	}

	/** defaultColor: shown while the value is -1; alternate: the real button's second swatch, not used here */
	public void setColors(Color defaultColor, Color alternate)
	{
		this.defaultColor = defaultColor;
		repaint();
	}

	/** rgb: 0xRRGGBB, a negative value for the default colour */
	public void setColorValue(int rgb)
	{
		value = rgb < 0 ? -1 : rgb & 0xFFFFFF;
		repaint();
	}

	public int getColorValue()
	{
		return value;
	}

	private Color getColor()
	{
		return value < 0 ? defaultColor : new Color(value);
	}

	private class Swatch implements Icon
	{
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			Color color = getColor();
			if (color != null)
			{
				g.setColor(color);
				g.fillRect(x, y, getIconWidth(), getIconHeight());
			}
			g.setColor(Color.darkGray);
			g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
		}

		@Override
		public int getIconWidth()
		{
			return 32;
		}

		@Override
		public int getIconHeight()
		{
			return 14;
		}
	}
}
