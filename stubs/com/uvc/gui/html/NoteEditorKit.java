// Stands in for the UVC framework's note HTML editor kit (com.uvc.gui.html.NoteEditorKit).
package com.uvc.gui.html;

import com.uvc.core.ThreadPool;
import com.uvc.gui.BackgroundTask;
import com.uvc.gui.image.ImageUtils;

import plugin.attachment.AttachmentItem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * The HTML kit of the note editors. Shows {@code <img src="uvcimage:ID">} from the images added with addImage and
 * {@code <img src="attachment:NAME">} from the local copies of cachedAttachments, scaled to the available width.
 */
public class NoteEditorKit extends HTMLEditorKit
{
	/** The attachments of the shown note, for the attachment: images (null until they are loaded) */
	public AttachmentItem[] cachedAttachments;
	/** Set by expectImages(): the note has attachments whose images are not loaded yet */
	public boolean imagesExpected;

	private final Map<String, EmbeddedImage> images = new HashMap<>();
	private final Map<String, EmbeddedImage> attachmentImages = new HashMap<>();
	private final ViewFactory factory = new NoteViewFactory();
	private ThreadPool threadPool;
	private boolean sandboxRestricted;
	private float fontSize;

	/**
	 * Sets the kit up: images load in the background on threadPool; a sandboxed kit reads no attachment files.
	 * The first and fourth arguments are not used by this stand-in.
	 */
	public void initialize(Object context, Component owner, ThreadPool threadPool, boolean flag, boolean sandboxRestricted)
	{
		this.threadPool = threadPool;
		this.sandboxRestricted = sandboxRestricted;
	}

	/** The body font size (points) of the documents created from now on; 0 = the style sheet's */
	public void setFontSize(float size)
	{
		fontSize = size;
	}

	public void clearImages()
	{
		images.clear();
		attachmentImages.clear();
		imagesExpected = false;
	}

	public void expectImages()
	{
		imagesExpected = true;
	}

	public void addImage(String id, EmbeddedImage image)
	{
		images.put(id, image);
	}

	@Override
	public Document createDefaultDocument()
	{
		HTMLDocument doc = (HTMLDocument)super.createDefaultDocument();
		doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		if (fontSize > 0)
			doc.getStyleSheet().addStyleSheet(rule("body { font-size: " + Math.round(fontSize) + "pt }"));
		return doc;
	}

	/** A style sheet of one rule: linked to a document's sheet, it styles the view but is not written with the text */
	public static StyleSheet rule(String rule)
	{
		StyleSheet sheet = new StyleSheet();
		sheet.addRule(rule);
		return sheet;
	}

	@Override
	public ViewFactory getViewFactory()
	{
		return factory;
	}

	/**
	 * The image of an img src, null when it is not one of ours or not available. An added image of a file that
	 * an attachment: image of the text shows already is shown at no size.
	 */
	private EmbeddedImage findImage(String src)
	{
		if (src.startsWith("uvcimage:"))
		{
			EmbeddedImage image = images.get(src.substring(9));
			for (EmbeddedImage shown : attachmentImages.values())
				if (image != null && shown.file.equals(image.file))
					return new EmbeddedImage(image.file, new Dimension(), null);
			return image;
		}
		if (!src.startsWith("attachment:") || cachedAttachments == null || sandboxRestricted)
			return null;
		String name = src.substring(11);
		EmbeddedImage image = attachmentImages.get(name);
		if (image != null)
			return image;
		for (AttachmentItem item : cachedAttachments)
		{
			if (name.equals(item.getFileName()) && item.getLocalPath() != null)
			{
				File file = new File(item.getLocalPath());
				try
				{
					Dimension size = ImageUtils.getImageSize(file.toURI().toURL());
					if (size != null)
					{
						image = new EmbeddedImage(file, size, null);
						attachmentImages.put(name, image);
					}
				}
				catch (Exception e)
				{
					// not shown
				}
				return image;
			}
		}
		return null;
	}

	private class NoteViewFactory extends HTMLFactory
	{
		@Override
		public View create(Element elem)
		{
			if (elem.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMG)
			{
				Object src = elem.getAttributes().getAttribute(HTML.Attribute.SRC);
				EmbeddedImage image = src == null ? null : findImage(src.toString());
				if (image != null)
					return new EmbeddedImageView(elem, image);
			}
			return super.create(elem);
		}
	}

	/** Paints an EmbeddedImage at its display size; the image is decoded in the background when needed */
	private class EmbeddedImageView extends View
	{
		private final EmbeddedImage image;

		EmbeddedImageView(Element elem, EmbeddedImage image)
		{
			super(elem);
			this.image = image;
			if (image.image == null)
				load();
		}

		private void load()
		{
			BackgroundTask task = new BackgroundTask()
			{
				public void run()
				{
					try
					{
						image.image = ImageIO.read(image.file);
					}
					catch (Exception e)
					{
						// stays blank
					}
				}

				public void runSwingUpdate()
				{
					Component c = getContainer();
					if (c != null)
						c.repaint();
				}
			};
			if (threadPool == null)
				task.run();
			else
				threadPool.invokeInBackground(task);
		}

		private Dimension size()
		{
			return image.getDisplaySize(getContainer());
		}

		@Override
		public float getPreferredSpan(int axis)
		{
			Dimension d = size();
			return axis == X_AXIS ? d.width : d.height;
		}

		@Override
		public float getAlignment(int axis)
		{
			return axis == Y_AXIS ? 1 : 0;
		}

		@Override
		public void paint(Graphics g, Shape a)
		{
			Image img = image.image;
			if (img != null)
			{
				Rectangle r = a.getBounds();
				Dimension d = size();
				g.drawImage(img, r.x, r.y, d.width, d.height, null);
			}
		}

		@Override
		public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException
		{
			if (pos < getStartOffset() || pos > getEndOffset())
				throw new BadLocationException("Not in the image", pos);
			Rectangle r = a.getBounds();
			if (pos == getEndOffset())
				r.x += r.width;
			r.width = 0;
			return r;
		}

		@Override
		public int viewToModel(float x, float y, Shape a, Position.Bias[] bias)
		{
			Rectangle r = a.getBounds();
			bias[0] = x < r.x + r.width / 2 ? Position.Bias.Forward : Position.Bias.Backward;
			return bias[0] == Position.Bias.Forward ? getStartOffset() : getEndOffset();
		}
	}
}
