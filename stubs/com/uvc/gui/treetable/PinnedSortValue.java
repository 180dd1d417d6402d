// Stands in for the UVC framework's pinned sort key (com.uvc.gui.treetable.PinnedSortValue).
package com.uvc.gui.treetable;

/**
 * Sort value of a row that stays first in either direction. direction is +1 for an ascending sort and -1
 * for a descending one: it compares below every other value in the first and above in the second, so a
 * reversed comparison still puts it on top. TreeTable also pins it explicitly.
 */
public class PinnedSortValue implements Comparable<Object>
{
	private final int direction;

	public PinnedSortValue(int direction)
	{
		this.direction = direction;
	}

	@Override
	public int compareTo(Object other)
	{
		return other instanceof PinnedSortValue ? 0 : -direction;
	}
}
