// Stands in for the UVC framework's print text pane (com.uvc.print.PrintTextPane).
package com.uvc.print;

import java.awt.Insets;

import javax.swing.JTextPane;

/** A text pane that is never shown: TextPanePrintable lays it out at the page width and paints it */
public class PrintTextPane extends JTextPane
{
	public PrintTextPane()
	{
		setMargin(new Insets(0, 0, 0, 0));
		setBorder(null);
		setOpaque(false);
	}
}
