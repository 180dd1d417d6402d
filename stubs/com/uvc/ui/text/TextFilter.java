// Stands in for the UVC framework's text filter (com.uvc.ui.text.TextFilter).
package com.uvc.ui.text;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/** Collects what a text conversion takes out of the text (the pictures of an RTF text), for printing */
public class TextFilter
{
	public final List<BufferedImage> images = new ArrayList<>();
}
