// Stands in for the UVC framework's print page source (com.uvc.print.PrintPageSource).
package com.uvc.print;

import java.awt.print.Printable;

/** The parts a MultiPagePrintable prints, numbered from 0; a part may have a header pane and a printable */
public interface PrintPageSource
{
	/** The printable of a part (a TextPanePrintable), null when the part has none */
	Printable getPrintable(int part);

	/** The header printed above a part, null when none; firstOnPage tells that it starts a page */
	PrintTextPane getHeaderPane(int part, boolean firstOnPage);

	/**
	 * Whether a part that does not fit into the remaining height (points) of the page may start there and
	 * continue on the next page; false moves it to a new page
	 */
	boolean isPageBreak(int part, int remaining);

	/** The title printed as {1} of the header and footer */
	default String getPageTitle()
	{
		return "";
	}
}
