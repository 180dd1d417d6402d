// Stands in for the JClass PageLayout text flow (com.klg.jclass.page.JCFlow).
package com.klg.jclass.page;

/** Prints text and tables one after the other into a document's body, in the current text style */
public class JCFlow
{
	private final JCDocument document;
	private JCTextStyle style = JCTextStyle.NORMAL;

	public JCFlow(JCDocument document)
	{
		this.document = document;
	}

	/** The frame the flow prints into (the document's body) */
	public JCFrame getCurrentFrame()
	{
		return document.body;
	}

	public JCTextStyle getCurrentTextStyle()
	{
		return style;
	}

	public void setCurrentTextStyle(JCTextStyle style)
	{
		this.style = style;
	}

	public void print(String text)
	{
		document.body.print(style, text);
	}

	public void print(JCPageTable table)
	{
		document.body.add(table);
	}

	public void newLine()
	{
		document.body.newLine(style);
	}

	/** Ends the line and leaves an empty line */
	public void newParagraph()
	{
		if (document.body.isLineOpen())
			document.body.newLine(style);
		document.body.newLine(style);
	}

	public void newPage()
	{
		document.body.add(JCFrame.PAGE_BREAK);
	}
}
