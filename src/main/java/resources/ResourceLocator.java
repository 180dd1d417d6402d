package resources;

import java.util.ResourceBundle;

/** Finds the module's locale bundles and its string arrays */
public class ResourceLocator
{
	private static final String STRING_ARRAYS = "Resources/StringArrays";

	public static ResourceBundle getBundle(String name)
	{
		return ResourceBundle.getBundle(name);
	}

	/** The entries of a "|" separated list of Resources/StringArrays (NoteStatusText, NoteTypeText, ...) */
	public static String[] getStringArray(String key)
	{
		return getBundle(STRING_ARRAYS).getString(key).split("\\|");
	}
}
