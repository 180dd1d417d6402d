// Stands in for the UVC framework's localized label (com.uvc.ui.LocalizedLabel).
package com.uvc.ui;

import com.uvc.utils.LocaleUtils;

import java.awt.Font;

import javax.swing.JLabel;

public class LocalizedLabel extends JLabel
{
	public LocalizedLabel()
	{
	}

	/** CAPTION is bold, STATUS a point smaller, VALUE plain */
	public LocalizedLabel(LabelStyle style)
	{
		Font font = getFont();
		if (style == LabelStyle.CAPTION)
			setFont(font.deriveFont(Font.BOLD));
		else if (style == LabelStyle.STATUS)
			setFont(font.deriveFont(font.getSize2D() - 1));
	}

	public void setLocalizedText(String bundle, String key)
	{
		setText(LocaleUtils.getString(bundle, key));
	}
}
