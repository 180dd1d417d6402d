// Stands in for the UVC framework's length-limited text document (com.uvc.ui.LimitedDocument).
package com.uvc.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A plain document holding at most max characters; an insert is cut to the room left */
public class LimitedDocument extends PlainDocument
{
	private final int max;

	public LimitedDocument(int max, boolean beep)
	{
		this.max = max;
	}

	@Override
	public void insertString(int offset, String s, AttributeSet a) throws BadLocationException
	{
		if (s == null)
			return;
		int room = Math.max(0, max - getLength());
		if (s.length() > room)
			s = s.substring(0, room);
		if (!s.isEmpty())
			super.insertString(offset, s, a);
	}
}
