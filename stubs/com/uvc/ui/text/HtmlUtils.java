// Stands in for the UVC framework's HTML helpers (com.uvc.ui.text.HtmlUtils).
package com.uvc.ui.text;

import com.uvc.utils.UVCLogger;

import java.io.StringReader;
import java.util.Locale;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class HtmlUtils
{
	/** The index of the first start tag of tags in html (case ignored), -1 when none */
	public static int indexOfTag(String html, int from, boolean endTag, boolean caseSensitive, HTML.Tag[] tags)
	{
		String text = html.toLowerCase(Locale.ROOT);
		int best = -1;
		for (HTML.Tag tag : tags)
		{
			String name = "<" + tag;
			for (int i = text.indexOf(name); i >= 0; i = text.indexOf(name, i + 1))
			{
				int end = i + name.length();
				if (end == text.length() || !Character.isLetterOrDigit(text.charAt(end)))
				{
					if (best < 0 || i < best)
						best = i;
					break;
				}
			}
		}
		return best;
	}

	/** The plain text of html, one line a paragraph */
	public static String convertHtml(String html, boolean singleLine)
	{
		try
		{
			HTMLEditorKit kit = new HTMLEditorKit();
			HTMLDocument doc = (HTMLDocument)kit.createDefaultDocument();
			doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
			kit.read(new StringReader(html), doc, 0);
			int start = getBodyStart(doc);
			return doc.getText(start, doc.getLength() - start).strip();
		}
		catch (Exception e)
		{
			UVCLogger.log(e, "HtmlUtils: " + e, false);
			return "";
		}
	}

	/** The offset where the body of an HTML document starts (after the head's content), 0 for other documents */
	public static int getBodyStart(Document doc)
	{
		Element root = doc.getDefaultRootElement();
		for (int i = 0; i < root.getElementCount(); i++)
		{
			if (root.getElement(i).getName().equals(HTML.Tag.BODY.toString()))
				return root.getElement(i).getStartOffset();
		}
		return 0;
	}
}
