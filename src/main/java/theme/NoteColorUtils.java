package theme;

import java.awt.Color;

/** Reads the note list's theme settings (NoteBackgroundPos, NoteBackgroundColor) */
public class NoteColorUtils
{
	public static final int TOP_LEFT = 1;
	public static final int TOP_RIGHT = 2;
	public static final int BOTTOM_LEFT = 3;
	public static final int BOTTOM_RIGHT = 4;
	public static final int TILE = 5;

	private static final String[] POSITIONS = { "center", "topleft", "topright", "bottomleft", "bottomright", "tile" };

	/** The position of the background image: one of the names above (case and '-' / '_' ignored), default bottom right */
	public static int parsePosition(String value)
	{
		if (value == null)
			return BOTTOM_RIGHT;
		String name = value.trim().toLowerCase().replace("-", "").replace("_", "").replace(" ", "");
		for (int i = 0; i < POSITIONS.length; i++)
			if (POSITIONS[i].equals(name))
				return i;
		return BOTTOM_RIGHT;
	}

	/** A colour written as #RRGGBB, 0xRRGGBB, a decimal number or "r,g,b"; null when missing or unreadable */
	public static Color parseColor(String value)
	{
		if (value == null || value.trim().isEmpty())
			return null;
		try
		{
			String[] parts = value.split(",");
			if (parts.length == 3)
				return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
					Integer.parseInt(parts[2].trim()));
			return Color.decode(value.trim());
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}
}
