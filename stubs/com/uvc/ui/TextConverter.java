// Stands in for the UVC framework's text converter (com.uvc.ui.TextConverter).
package com.uvc.ui;

import com.uvc.ui.text.TextFilter;
import com.uvc.utils.UVCLogger;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.imageio.ImageIO;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

public class TextConverter
{
	/** The plain text of an RTF text; its PNG and JPEG pictures are added to filter (when given) */
	public static String convertRtf(String rtf, TextFilter filter)
	{
		if (filter != null)
			collectPictures(rtf, filter);
		try
		{
			RTFEditorKit kit = new RTFEditorKit();
			Document doc = kit.createDefaultDocument();
			kit.read(new StringReader(rtf), doc, 0);
			return doc.getText(0, doc.getLength());
		}
		catch (Exception e)
		{
			UVCLogger.log(e, "TextConverter: " + e, false);
			return "";
		}
	}

	/** A plain text with "\n" line ends, without the control characters other than tabs and line ends */
	public static String convertText(String text, String lineSeparator, boolean stripControls)
	{
		return text.replace("\r\n", "\n").replace('\r', '\n').replaceAll("[\\p{Cntrl}&&[^\n\t]]", "");
	}

	/** Decodes the {\pict ...} groups holding PNG or JPEG data */
	private static void collectPictures(String rtf, TextFilter filter)
	{
		for (int start = rtf.indexOf("{\\pict"); start >= 0; start = rtf.indexOf("{\\pict", start + 1))
		{
			int depth = 0, end = start;
			for (; end < rtf.length(); end++)
			{
				char c = rtf.charAt(end);
				if (c == '{')
					depth++;
				else if (c == '}' && --depth == 0)
					break;
			}
			String group = rtf.substring(start + 1, Math.min(end, rtf.length()));
			if (!group.contains("\\pngblip") && !group.contains("\\jpegblip"))
				continue;
			for (String inner = null; !group.equals(inner);)
			{
				inner = group;
				group = group.replaceAll("\\{[^{}]*\\}", "");
			}
			String hex = group.replaceAll("\\\\[a-z]+-?\\d* ?", "").replaceAll("\\s", "");
			try
			{
				byte[] data = new byte[hex.length() / 2];
				for (int i = 0; i < data.length; i++)
					data[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
				if (image != null)
					filter.images.add(image);
			}
			catch (Exception e)
			{
				UVCLogger.log(e, "TextConverter: bad picture", false);
			}
		}
	}
}
