// Stands in for the UVC framework's UI helpers (com.uvc.ui.UIHelper).
package com.uvc.ui;

import com.uvc.utils.SystemUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.KeyEvent;

import javax.swing.JPopupMenu;

public class UIHelper
{
	/** The colour with each RGB component multiplied by factor (alpha kept) */
	public static Color scaleColor(Color color, float factor)
	{
		return new Color(scale(color.getRed(), factor), scale(color.getGreen(), factor),
			scale(color.getBlue(), factor), color.getAlpha());
	}

	private static int scale(int value, float factor)
	{
		return Math.min(255, Math.round(value * factor));
	}

	/** Shows the menu at point of the component; JPopupMenu keeps it on the screen */
	public static void showPopup(JPopupMenu menu, Component component, Point point)
	{
		menu.show(component, point.x, point.y);
	}

	/** Delete, or Backspace on the Mac */
	public static boolean isDeleteKey(int keyCode)
	{
		return keyCode == KeyEvent.VK_DELETE || (keyCode == KeyEvent.VK_BACK_SPACE && SystemUtils.isMac());
	}

	public static boolean isHighDpi()
	{
		if (GraphicsEnvironment.isHeadless())
			return false;
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration()
			.getDefaultTransform().getScaleX() > 1;
	}
}
