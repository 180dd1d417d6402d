package model;

import billing.SubscriptionService;

import com.uvc.data.CategoryData;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.PreferenceProperties;
import com.uvc.utils.UVCLogger;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * The logged-in user's preferences: a local and a remote store (local.properties and remote.properties in the
 * store folder), the user's name from the Users table, categories and custom field templates
 */
public class UserPreferences implements UserPreferenceDataInterface
{
	private static final String CATEGORIES_KEY = "CategoryList";
	private static final String TEMPLATES_KEY = "CustomFieldTemplates";
	/** name=RRGGBB entries separated by ';' */
	private static final String DEFAULT_CATEGORIES =
		"Business=3366CC;Personal=33AA33;Important=CC3333;Ideas=CCCC00;Follow up=FF9900";

	/** The logged-in user */
	public final int userCode;
	public String firstName = "";
	public String lastName = "";
	public String userName = "";
	protected final GlobalPoolInterface pool;
	private final File storeFolder;
	private final PreferenceProperties localStore = new PreferenceProperties();
	private final PreferenceProperties remoteStore = new PreferenceProperties();

	/** Reads one result row */
	protected interface RowReader
	{
		void read(ResultSet rs) throws SQLException;
	}

	public UserPreferences(GlobalPoolInterface pool, File storeFolder)
	{
		this.pool = pool;
		this.storeFolder = storeFolder;
		userCode = pool.getUserIDCode();
		load(localStore, "local.properties");
		load(remoteStore, "remote.properties");
		query("SELECT UserName, FirstName, LastName FROM Users WHERE Code = ?", new Object[] { userCode }, rs -> {
			userName = nonNull(rs.getString(1));
			firstName = nonNull(rs.getString(2));
			lastName = nonNull(rs.getString(3));
		});
	}

	private static String nonNull(String value)
	{
		return value == null ? "" : value;
	}

	private void load(PreferenceProperties store, String fileName)
	{
		File file = new File(storeFolder, fileName);
		if (!file.isFile())
			return;
		try (InputStream in = new FileInputStream(file))
		{
			store.load(in);
		}
		catch (IOException e)
		{
			UVCLogger.log(e, "Cannot read " + file, false);
		}
	}

	private void store(PreferenceProperties store, String fileName)
	{
		storeFolder.mkdirs();
		File file = new File(storeFolder, fileName);
		try (OutputStream out = new FileOutputStream(file))
		{
			store.store(out, "UVC Notes preferences");
		}
		catch (IOException e)
		{
			UVCLogger.log(e, "Cannot write " + file, false);
		}
	}

	/** Writes both stores to the store folder */
	public void save()
	{
		store(localStore, "local.properties");
		store(remoteStore, "remote.properties");
	}

	/** Runs a SELECT on the shared database and hands every row to reader; errors are logged */
	protected void query(String sql, Object[] params, RowReader reader)
	{
		Connection conn = pool.getLocalDatabaseManager().getPooledConnection(this, "UserPreferences");
		try (PreparedStatement stmt = conn.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			try (ResultSet rs = stmt.executeQuery())
			{
				while (rs.next())
					reader.read(rs);
			}
		}
		catch (SQLException e)
		{
			UVCLogger.log(e, "UserPreferences: " + sql, false);
		}
		finally
		{
			pool.getLocalDatabaseManager().releaseConnection(conn, true);
		}
	}

	public boolean isSubscribedUser(String product, boolean showMessage, String message, Component parent)
	{
		boolean subscribed = SubscriptionService.isSubscribed(userCode, product);
		if (!subscribed && showMessage)
		{
			if (message == null)
				message = LocaleUtils.getText("This_feature_is_only_available_in_the_UVC_Gold_Edition.");
			JOptionPane.showMessageDialog(parent, message,
				LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), JOptionPane.INFORMATION_MESSAGE);
		}
		return subscribed;
	}

	/** The user's categories (the same list for every view type), kept in the remote store */
	public CategoryData[] getCategoryData(CategoryData.ViewType viewType)
	{
		ArrayList<CategoryData> list = new ArrayList<>();
		for (String entry : remoteStore.getString(null, CATEGORIES_KEY, DEFAULT_CATEGORIES).split(";"))
		{
			int eq = entry.lastIndexOf('=');
			if (eq <= 0)
				continue;
			Color color;
			try
			{
				color = new Color(Integer.parseInt(entry.substring(eq + 1).trim(), 16));
			}
			catch (NumberFormatException e)
			{
				color = Color.gray;
			}
			list.add(new CategoryData(entry.substring(0, eq).trim(), color));
		}
		return list.toArray(new CategoryData[0]);
	}

	/** The logged-in user's custom field templates of the module (one field name each); null for other users or none */
	public String[] getModuleCustomFieldsTemplates(int moduleId, int userCode)
	{
		String value = remoteStore.getString(null, TEMPLATES_KEY + moduleId, "");
		if (userCode != this.userCode || value.isEmpty())
			return null;
		return value.split("\n");
	}

	/** Stores the custom field templates of the module in the remote store; null or empty removes them */
	public void setModuleCustomFieldsTemplates(int moduleId, String[] templates)
	{
		String value = templates == null || templates.length == 0 ? null : String.join("\n", templates);
		remoteStore.putString(null, TEMPLATES_KEY + moduleId, value);
	}

	public boolean checkAvailableSpace(int moduleId, int userCode, boolean showMessage, boolean flag)
	{
		return true;
	}

	public PreferenceProperties getUserProperties(StoreType type)
	{
		return type == StoreType.LOCALSTORE ? localStore : remoteStore;
	}
}
