package model;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.CategoryData;
import com.uvc.data.NoteTypeData;
import com.uvc.data.UserInfoData;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.PreferenceProperties;
import com.uvc.utils.StringUtils;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import shared.AccessEntry;

/** The Notes module's options (kept in the remote store), note types and sharing entries of the logged-in user */
public class NoteSettings extends UserPreferences
{
	public int fontSizeIndex = 1;
	/** One size per FontSizeText entry */
	public float[] fontSizes = { 10, 12, 14, 16 };
	/** fontSizes[fontSizeIndex] */
	public int fontSize;
	public String fontName = null;
	/** 0 none, 1 vertical, 2 horizontal, 3 both */
	public int gridStyleIndex = 0;
	/** The colour of new notes */
	public int noteColorIndex = 0;
	/** The status of new notes */
	public int defaultStatusIndex = 0;
	/** "V1 " + background RGB + "\t" + grid RGB, or null */
	public String colorSettings = null;
	/** The owner of notes created for other modules, 0 = me */
	public int defaultUserCode = 0;
	public Object uiTheme = null;
	public int accessLevel = 1;
	public boolean allowSharedEdit = false;
	private final Map<Integer, NoteTypeData[]> noteTypes = new HashMap<>();
	private final Map<String, AccessEntry> accessEntries = new HashMap<>();
	private final List<RefreshScreenInterface> listeners = new CopyOnWriteArrayList<>();

	public NoteSettings(GlobalPoolInterface pool, File storeFolder)
	{
		super(pool, storeFolder);
		PreferenceProperties store = getUserProperties(StoreType.REMOTESTORE);
		fontSizeIndex = store.getInt(null, "NoteFontSizeIndex", fontSizeIndex);
		gridStyleIndex = store.getInt(null, "NoteGridStyle", gridStyleIndex);
		noteColorIndex = store.getInt(null, "NoteDefaultColor", noteColorIndex);
		defaultStatusIndex = store.getInt(null, "NoteDefaultStatus", defaultStatusIndex);
		defaultUserCode = store.getInt(null, "NoteDefaultUser", defaultUserCode);
		colorSettings = store.getString(null, "NoteColorSettings", colorSettings);
		fontName = store.getString(null, "NoteFontName", fontName);
		updateFontSize();
	}

	private void updateFontSize()
	{
		if (fontSizeIndex < 0 || fontSizeIndex >= fontSizes.length)
			fontSizeIndex = 1;
		fontSize = (int) fontSizes[fontSizeIndex];
	}

	/** Stores the options in the remote store, writes the stores and tells the listeners */
	@Override
	public void save()
	{
		updateFontSize();
		PreferenceProperties store = getUserProperties(StoreType.REMOTESTORE);
		store.putInt(null, "NoteFontSizeIndex", fontSizeIndex);
		store.putInt(null, "NoteGridStyle", gridStyleIndex);
		store.putInt(null, "NoteDefaultColor", noteColorIndex);
		store.putInt(null, "NoteDefaultStatus", defaultStatusIndex);
		store.putInt(null, "NoteDefaultUser", defaultUserCode);
		store.putString(null, "NoteColorSettings", colorSettings);
		store.putString(null, "NoteFontName", fontName);
		super.save();
		for (RefreshScreenInterface listener : listeners)
			listener.refreshScreen(RefreshType.NORMAL, this);
	}

	public void addSettingsListener(RefreshScreenInterface listener)
	{
		listeners.add(listener);
	}

	public void removeSettingsListener(RefreshScreenInterface listener)
	{
		listeners.remove(listener);
	}

	/** Colour index of colorSettings: 0 = background, 1 = grid; null when unset (a negative value is the default) */
	public static Color getColor(String colorSettings, int index)
	{
		if (colorSettings == null || !colorSettings.startsWith("V1 "))
			return null;
		String[] values = StringUtils.split(colorSettings.substring(3), '\t');
		if (index < 0 || index >= values.length)
			return null;
		try
		{
			int rgb = Integer.parseInt(values[index].trim());
			return rgb < 0 ? null : new Color(rgb);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/** The font named like Font.decode ("Arial-PLAIN-12"); null for none */
	public static Font getFont(String name)
	{
		return name == null || name.isEmpty() ? null : Font.decode(name);
	}

	/** The users who gave me full access to their items of the module (Gold only) */
	public List<UserInfoData> getUsers(int module, boolean flag1, boolean flag2)
	{
		ArrayList<UserInfoData> users = new ArrayList<>();
		if (!isSubscribedUser("GOLD1", false, null, null))
			return users;
		query("SELECT a.OwnerCode, a.AccessType, u.UserName, u.FirstName, u.LastName FROM Access a "
			+ "JOIN Users u ON u.Code = a.OwnerCode WHERE a.UserCode = ? AND a.ModuleId = ? AND MOD(a.AccessType, 16) = 2 "
			+ "ORDER BY u.UserName", new Object[] { userCode, module }, rs -> {
				String login = rs.getString(3);
				String fullName = ((rs.getString(4) == null ? "" : rs.getString(4)) + ' '
					+ (rs.getString(5) == null ? "" : rs.getString(5))).trim();
				users.add(new UserInfoData(0, rs.getInt(1), fullName.isEmpty() ? login : fullName, fullName, login, null, 0,
					"", rs.getInt(2), 0));
			});
		return users;
	}

	/** Forgets the cached note types; the next getNoteTypeData reads them again */
	public void reloadNoteTypes()
	{
		synchronized (noteTypes)
		{
			noteTypes.clear();
		}
	}

	/** The note types of a user (cached), all of them for ViewType.ALL */
	public NoteTypeData[] getNoteTypeData(CategoryData.ViewType viewType, int userCode)
	{
		NoteTypeData[] types;
		synchronized (noteTypes)
		{
			types = noteTypes.get(userCode);
		}
		if (types == null)
		{
			ArrayList<NoteTypeData> list = new ArrayList<>();
			query("SELECT Code, Name, ViewType, IndexOffset FROM NoteTypes WHERE UserCode = ? AND bDeleted < 128 "
				+ "ORDER BY IndexOffset, Code", new Object[] { userCode }, rs -> {
					if (rs.getInt(3) < 1000)
						list.add(new NoteTypeData(rs.getInt(1), rs.getString(2), rs.getInt(4),
							CategoryData.ViewType.getViewTypeFromDb(rs.getInt(3))));
				});
			types = list.toArray(new NoteTypeData[0]);
			synchronized (noteTypes)
			{
				noteTypes.put(userCode, types);
			}
		}
		if (viewType == CategoryData.ViewType.ALL)
			return types.clone();
		ArrayList<NoteTypeData> matching = new ArrayList<>();
		for (NoteTypeData type : types)
			if (type.viewType == viewType)
				matching.add(type);
		return matching.toArray(new NoteTypeData[0]);
	}

	/** The longest note text (characters) of the module */
	public int getNoteSizeLimit(int module)
	{
		return 1024 * 1024;
	}

	/** My access to ownerCode's items of the module (accessType 0 when none); cached unless reload */
	public AccessEntry loadAccessEntry(int module, int ownerCode, boolean reload)
	{
		String key = module + ":" + ownerCode;
		synchronized (accessEntries)
		{
			if (!reload && accessEntries.containsKey(key))
				return accessEntries.get(key);
		}
		int[] accessType = { 0 };
		query("SELECT AccessType FROM Access WHERE OwnerCode = ? AND UserCode = ? AND ModuleId = ?",
			new Object[] { ownerCode, userCode, module }, rs -> accessType[0] = rs.getInt(1));
		AccessEntry entry = new AccessEntry(ownerCode, accessType[0], null);
		synchronized (accessEntries)
		{
			accessEntries.put(key, entry);
		}
		return entry;
	}

	/** The owners who share their items of the module with me */
	public AccessEntry[] loadAccessEntries(int module)
	{
		ArrayList<AccessEntry> entries = new ArrayList<>();
		query("SELECT OwnerCode, AccessType FROM Access WHERE UserCode = ? AND ModuleId = ? AND AccessType > 0 "
			+ "ORDER BY OwnerCode", new Object[] { userCode, module },
			rs -> entries.add(new AccessEntry(rs.getInt(1), rs.getInt(2), null)));
		synchronized (accessEntries)
		{
			for (AccessEntry entry : entries)
				accessEntries.put(module + ":" + entry.userCode, entry);
		}
		return entries.toArray(new AccessEntry[0]);
	}
}
