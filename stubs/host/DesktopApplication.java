// Stands in for the UVC desktop's application object: its services, detail windows and the options and print dialogs.
package host;

import com.uvc.core.AbstractApplication;
import com.uvc.core.BrowserHandler;
import com.uvc.core.DesktopExtensions;
import com.uvc.core.MenuBuilder;
import com.uvc.database.LocalDatabaseManager;
import com.uvc.module.AbstractDetailPanel;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.module.PluggableModuleInterface;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.ui.util.WindowList;
import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import client.core.GlobalPool;
import model.UserPreferences;

public class DesktopApplication extends AbstractApplication
{
	private final GlobalPool pool;
	private final UserPreferences settings;
	private final File dataFolder;
	private final DesktopExtensions desktopExtensions = new DesktopExtensions();
	private final MenuBuilder menuBuilder = new MenuBuilder();
	private final BrowserHandler browserHandler;
	private final HostMessenger messenger = new HostMessenger(this);
	private final HostAddressBook addressBook = new HostAddressBook(this);
	private final List<PluggableModuleInterface> modules = new ArrayList<>();

	public DesktopApplication(GlobalPool pool, UserPreferences settings, File dataFolder)
	{
		this.pool = pool;
		this.settings = settings;
		this.dataFolder = dataFolder;
		browserHandler = new BrowserHandler(new File(dataFolder, "outbox"));
	}

	/** Adds a module the desktop loaded: it gets the realtime messages and the preference updates */
	public void addModule(PluggableModuleInterface module)
	{
		modules.add(module);
	}

	public List<PluggableModuleInterface> getModules()
	{
		return modules;
	}

	@Override
	public UserPreferenceDataInterface getUserPreferenceData()
	{
		return settings;
	}

	@Override
	public GlobalPoolInterface getGlobalPool()
	{
		return pool;
	}

	@Override
	public DesktopExtensions getDesktopExtensions()
	{
		return desktopExtensions;
	}

	@Override
	public MenuBuilder getMenuBuilder()
	{
		return menuBuilder;
	}

	@Override
	public MessengerModuleInterface getMessengerModule()
	{
		return messenger;
	}

	@Override
	public HostAddressBook getAddressBookModule()
	{
		return addressBook;
	}

	@Override
	public BrowserHandler getBrowserHandler()
	{
		return browserHandler;
	}

	@Override
	public void showWindowDetailPanel(Frame owner, AbstractDetailPanel panel, WindowList windows)
	{
		new DetailWindow(owner, panel, windows).open();
	}

	/**
	 * Shows the pages in a modal dialog. OK: doOk(true) on each page, waits for their saves, then, when a page
	 * changed the settings, stores them and tells the modules
	 */
	@Override
	public void showPreferenceDialog(Frame owner, PluggablePanelInterface[] panels, Object options)
	{
		List<PluggablePanelInterface> pages = PrintDialog.present(panels);
		JDialog dialog = new JDialog(owner, UvcDesktop.text("Options"), true);
		JTabbedPane tabs = new JTabbedPane();
		for (PluggablePanelInterface page : pages)
		{
			page.initialize(dialog, null);
			tabs.addTab(page.getTitle(), page.getPanel());
		}
		JButton ok = new JButton(UvcDesktop.text("OK"));
		ok.addActionListener(e -> {
			for (PluggablePanelInterface page : pages)
				if (!page.doOk(true))
					return;
			boolean modified = false;
			for (PluggablePanelInterface page : pages)
			{
				if (page instanceof AbstractPreferencePanel && ((AbstractPreferencePanel)page).saveWaitObj != null)
					((AbstractPreferencePanel)page).saveWaitObj.waitFor(30000);
				modified |= page.isModified(1);
			}
			if (modified)
			{
				settings.save();
				for (PluggableModuleInterface module : modules)
					module.updatePreferences();
			}
			dialog.dispose();
		});
		JButton cancel = new JButton(UvcDesktop.text("Cancel"));
		cancel.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(ok);
		buttons.add(cancel);
		dialog.getContentPane().add(tabs, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(ok);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}

	/** Shows the print pages; with preview the page preview opens at once */
	@Override
	public void showPrintDialog(Frame owner, PluggablePanelInterface[] panels, boolean preview, Object options)
	{
		List<PluggablePanelInterface> pages = PrintDialog.present(panels);
		if (pages.isEmpty())
			return;
		PrintDialog dialog = new PrintDialog(owner, pages, new File(dataFolder, "print"));
		if (preview)
			SwingUtilities.invokeLater(dialog::preview);
		dialog.setVisible(true);
	}

	/** Runs a query on the shared database; each row's columns as strings, empty on an error */
	public List<String[]> query(String sql, Object... params)
	{
		List<String[]> rows = new ArrayList<>();
		execute(pool, sql, params, rows);
		return rows;
	}

	/** Runs an update on the shared database and commits it; false on an error */
	public boolean update(String sql, Object... params)
	{
		return execute(pool, sql, params, null);
	}

	/** Runs sql on the pool's database: a query when rows is given (filled with the rows), else an update */
	static boolean execute(GlobalPoolInterface pool, String sql, Object[] params, List<String[]> rows)
	{
		LocalDatabaseManager db = pool.getLocalDatabaseManager();
		Connection conn = db.getPooledConnection(null, "host");
		boolean ok = false;
		try (PreparedStatement ps = conn.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			if (rows == null)
				ps.executeUpdate();
			else
				try (ResultSet rs = ps.executeQuery())
				{
					int n = rs.getMetaData().getColumnCount();
					while (rs.next())
					{
						String[] row = new String[n];
						for (int i = 0; i < n; i++)
							row[i] = rs.getString(i + 1);
						rows.add(row);
					}
				}
			ok = true;
		}
		catch (SQLException e)
		{
			UVCLogger.log(e, sql, false);
		}
		db.releaseConnection(conn, ok);
		return ok;
	}
}
