// Stands in for the UVC messenger module: realtime messages reach this desktop's modules, users come from the Users table.
package host;

import com.uvc.data.UserInfoData;
import com.uvc.module.PluggableModuleInterface;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class HostMessenger implements MessengerModuleInterface
{
	private final DesktopApplication app;

	public HostMessenger(DesktopApplication app)
	{
		this.app = app;
	}

	/** A realtime message "V2\r<msg>\r<x>\r<user>\r" is handed to every module's refreshCache(msg, user, parts) */
	@Override
	public void sendMessageCmd(int command, int type, MessageFlags flags, MessageStatus status, String to, String payload,
		Object attachment, int priority, boolean noEcho)
	{
		String[] parts = payload.split("\r");
		int msg = NumberUtils.parseInt(parts[1], 0);
		int user = NumberUtils.parseInt(parts[3], 0);
		SwingUtilities.invokeLater(() -> {
			for (PluggableModuleInterface module : app.getModules())
				module.refreshCache(msg, user, parts);
		});
	}

	/** The other users of the Users table */
	@Override
	public UserInfoData[] getUserInfoData(UserInfoType type)
	{
		List<UserInfoData> users = new ArrayList<>();
		for (String[] row : app.query("SELECT Code, UserName, FirstName, LastName FROM Users WHERE Code <> ? ORDER BY UserName",
			app.getGlobalPool().getUserIDCode()))
			users.add(toUser(row));
		return users.toArray(new UserInfoData[0]);
	}

	@Override
	public UserInfoData getUserInfoDataFromCode(int userCode, String defaultName)
	{
		List<String[]> rows = app.query("SELECT Code, UserName, FirstName, LastName FROM Users WHERE Code = ?", userCode);
		return rows.isEmpty() ? new UserInfoData(0, userCode, defaultName) : toUser(rows.get(0));
	}

	private static UserInfoData toUser(String[] row)
	{
		String userName = row[1] == null ? "" : row[1];
		String fullName = ((row[2] == null ? "" : row[2]) + ' ' + (row[3] == null ? "" : row[3])).trim();
		if (fullName.isEmpty())
			fullName = userName;
		return new UserInfoData(0, NumberUtils.parseInt(row[0], 0), fullName, fullName, userName, null, 0, "", 0, 0);
	}
}
