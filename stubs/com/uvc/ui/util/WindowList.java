// Stands in for the UVC framework's list of a module's open detail windows (com.uvc.ui.util.WindowList).
package com.uvc.ui.util;

import com.uvc.services.WindowInterface;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.PreferenceProperties;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class WindowList
{
	private final String prefKey;
	private final List<WindowInterface> windows = new ArrayList<>();
	private PreferenceProperties positions;
	private ComponentOrientation orientation;

	/** prefKey names the stored window bounds; the flag is kept for the framework's signature */
	public WindowList(String prefKey, boolean flag)
	{
		this.prefKey = prefKey;
	}

	/** The open windows (the live list) */
	public List<WindowInterface> getWindows()
	{
		return windows;
	}

	/** Uses properties to read and store the window bounds under the list's key */
	public void loadPositions(PreferenceProperties properties)
	{
		positions = properties;
	}

	public void setOrientation(ComponentOrientation orientation)
	{
		this.orientation = orientation;
		for (WindowInterface w : windows)
			if (w instanceof Component)
				((Component)w).applyComponentOrientation(orientation);
	}

	/** The orientation set last, or null */
	public ComponentOrientation getOrientation()
	{
		return orientation;
	}

	public void add(WindowInterface window)
	{
		windows.add(window);
	}

	public void remove(WindowInterface window)
	{
		windows.remove(window);
	}

	/** The stored bounds, null when none are stored */
	public Rectangle getStoredBounds()
	{
		String value = positions == null ? null : positions.getString(null, prefKey, null);
		if (value == null)
			return null;
		String[] parts = value.split(",");
		if (parts.length != 4)
			return null;
		int[] v = new int[4];
		for (int i = 0; i < 4; i++)
			v[i] = NumberUtils.parseInt(parts[i].trim(), 0);
		return new Rectangle(v[0], v[1], v[2], v[3]);
	}

	public void storeBounds(Rectangle r)
	{
		if (positions != null)
			positions.putString(null, prefKey, r.x + "," + r.y + "," + r.width + "," + r.height);
	}
}
