// Stands in for the JClass PageLayout text styles (com.klg.jclass.page.JCTextStyle).
package com.klg.jclass.page;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

/** The font, alignment and tab stops of text; clone the presets before changing them */
public class JCTextStyle implements Cloneable
{
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_CENTER = 2;
	/** Tab types: the text after a left tab (1) starts at the stop, the text after a right tab ends there */
	public static final int TAB_RIGHT = 2;

	public static final JCTextStyle NORMAL = new JCTextStyle(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
	public static final JCTextStyle BOLD = new JCTextStyle(new Font(Font.SANS_SERIF, Font.BOLD, 10));
	public static final JCTextStyle HEADING5 = new JCTextStyle(new Font(Font.SANS_SERIF, Font.BOLD, 12));

	final Font font;
	int alignment = ALIGN_LEFT;
	/** {type, position in points}, by position */
	private List<double[]> tabs = new ArrayList<>();

	private JCTextStyle(Font font)
	{
		this.font = font;
	}

	public void setAlignment(int alignment)
	{
		this.alignment = alignment;
	}

	public void addTab(int type, JCUnit.Measure position)
	{
		tabs.add(new double[] {type, position.getAs(JCUnit.POINTS)});
		tabs.sort((a, b) -> Double.compare(a[1], b[1]));
	}

	/** Where the text after a tab at x starts; segmentWidth is the width of that text */
	double tabStop(double x, double segmentWidth)
	{
		for (double[] tab : tabs)
		{
			if (tab[0] == TAB_RIGHT && tab[1] - segmentWidth >= x)
				return tab[1] - segmentWidth;
			if (tab[0] != TAB_RIGHT && tab[1] > x)
				return tab[1];
		}
		return (Math.floor(x / 36) + 1) * 36;
	}

	@Override
	public Object clone()
	{
		try
		{
			JCTextStyle copy = (JCTextStyle)super.clone();
			copy.tabs = new ArrayList<>(tabs);
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
