// Stands in for the JClass PageLayout units (com.klg.jclass.page.JCUnit).
package com.klg.jclass.page;

import java.util.ArrayList;
import java.util.List;

/** A unit of length */
public class JCUnit
{
	public static final JCUnit POINTS = new JCUnit(1);
	public static final JCUnit INCHES = new JCUnit(72);

	/** The points of one unit */
	final double points;

	private JCUnit(double points)
	{
		this.points = points;
	}

	public static List<Measure> doublesToMeasures(JCUnit unit, double[] values)
	{
		List<Measure> list = new ArrayList<>();
		for (double value : values)
			list.add(new Measure(unit, value));
		return list;
	}

	/** A length */
	public static class Measure
	{
		private final JCUnit unit;
		private final double value;

		public Measure(JCUnit unit, double value)
		{
			this.unit = unit;
			this.value = value;
		}

		public double getAs(JCUnit as)
		{
			return value * unit.points / as.points;
		}
	}
}
