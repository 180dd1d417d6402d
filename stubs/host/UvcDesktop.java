// Stands in for the UVC desktop program: signs in the user of the settings and runs the Notes module in a main window.
package host;

import app.note.NoteModulePanel;

import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.data.ContactInfoData;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.ModuleItemData;
import com.uvc.module.ModuleActionComponentInterface;
import com.uvc.module.ModuleActionComponentInterface.LoadingPhase;
import com.uvc.module.ModuleActionComponentInterface.ParentType;
import com.uvc.module.ModuleActionComponentLinkInterface;
import com.uvc.module.ModuleActionComponentLinkInterface.ItemType;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.module.PluggableModuleInterface.LayoutType;
import com.uvc.module.PluggableModuleInterface.PreferencePanelType;
import com.uvc.module.PluggableModulePanelInterface.TitleAndIconType;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.module.SaveRunnable;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NumberUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import client.core.GlobalPool;
import model.NoteSettings;

public class UvcDesktop
{
	private final int userCode;
	private final String userName;
	public final GlobalPool pool;
	public final NoteSettings settings;
	public final DesktopApplication app;
	public JFrame frame;
	public NoteModulePanel module;

	/** A message of the Inbox stand-in */
	private record Message(int code, String subject, String body)
	{
		@Override
		public String toString()
		{
			return subject;
		}
	}

	/**
	 * Settings (system properties): uvc.data (data folder, default ~/.uvc-notes), uvc.user (user code, 1),
	 * uvc.userName ("demo"), uvc.offline (false)
	 */
	public static void main(String[] args)
	{
		File dataFolder = new File(System.getProperty("uvc.data",
			System.getProperty("user.home") + File.separator + ".uvc-notes"));
		int userCode = Integer.getInteger("uvc.user", 1);
		String userName = System.getProperty("uvc.userName", "demo");
		boolean offline = Boolean.getBoolean("uvc.offline");
		dataFolder.mkdirs();
		UvcDesktop desktop = new UvcDesktop(dataFolder, userCode, userName, offline);
		SwingUtilities.invokeLater(desktop::start);
	}

	/** A text of the host from the main bundle (the key itself when missing) */
	static String text(String key)
	{
		return LocaleUtils.getString("Resources/LocaleInfo", key);
	}

	public UvcDesktop(File dataFolder, int userCode, String userName, boolean offline)
	{
		this.userCode = userCode;
		this.userName = userName;
		pool = new GlobalPool(dataFolder, userCode, offline);
		List<String[]> rows = new ArrayList<>();
		DesktopApplication.execute(pool, "SELECT Code FROM Users WHERE Code = ?", new Object[] {userCode}, rows);
		if (rows.isEmpty())
			DesktopApplication.execute(pool, "INSERT INTO Users(Code, UserName, FirstName, LastName) VALUES (?, ?, ?, ?)",
				new Object[] {userCode, userName, userName, ""}, null);
		// Each user keeps his own preference stores
		File storeFolder = new File(dataFolder, "users" + File.separator + userCode);
		storeFolder.mkdirs();
		settings = new NoteSettings(pool, storeFolder);
		app = new DesktopApplication(pool, settings, dataFolder);
	}

	/** Loads the module and shows the main window (on the event thread) */
	public void start()
	{
		frame = new JFrame();
		module = new NoteModulePanel(frame, pool, app);
		app.addModule(module);
		app.addModuleItemHandler(new InboxItemHandler(), ModuleType.INBOX.id);
		module.setupTheme(new Properties(), false, false);

		// The module's own items (PHASE1) exist before initialize() uses them; the items linking other
		// modules (PHASE2) follow once every module registered its links
		ModuleActionComponentInterface actions = module.getModuleActionComponentsInterface();
		List<ModuleActionComponentData> items = new ArrayList<>();
		for (LoadingPhase phase : LoadingPhase.values())
		{
			if (phase == LoadingPhase.PHASE2)
				module.initialize();
			List toolbarItems = actions.setupToolbarItems(phase);
			List menuItems = actions.setupMainMenuItems(phase);
			if (toolbarItems != null)
				items.addAll(toolbarItems);
			if (menuItems != null)
				items.addAll(menuItems);
		}

		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		JMenu view = new JMenu(text("View"));
		List<Component> moduleMenus = new ArrayList<>();
		for (ModuleActionComponentData item : items)
		{
			JComponent c = item.getComponent();
			if (item.getParentID() == ParentType.MAIN_TOOLBAR || item.getParentID() == ParentType.TOOLBARS)
				toolbar.add(c);
			else if (item.getParentID() == ParentType.MENUBAR)
				moduleMenus.add(c);
			else if (item.getParentID() == ParentType.VIEW)
				view.add(c);
		}
		view.addMenuListener(new MenuListener()
		{
			@Override
			public void menuSelected(MenuEvent e)
			{
				actions.updateUIMainMenu(view, ParentType.VIEW);
			}

			@Override
			public void menuDeselected(MenuEvent e)
			{
			}

			@Override
			public void menuCanceled(MenuEvent e)
			{
			}
		});

		JMenuBar bar = new JMenuBar();
		bar.add(fileMenu());
		for (Component c : moduleMenus)
			bar.add(c);
		bar.add(view);
		bar.add(contactsMenu());
		bar.add(inboxMenu());
		bar.add(toolsMenu());
		bar.add(app.getMenuBuilder().getHelpMenu());

		JPanel quickLinks = new JPanel();
		quickLinks.setLayout(new BoxLayout(quickLinks, BoxLayout.Y_AXIS));
		actions.setupQuickLinks(quickLinks, 4);
		JPanel quickStrip = new JPanel(new BorderLayout());
		quickStrip.add(quickLinks, BorderLayout.NORTH);

		JPanel panel = module.getPanel();
		panel.addComponentListener(module.getPanelListener());
		frame.getContentPane().add(toolbar, BorderLayout.NORTH);
		frame.getContentPane().add(quickStrip, BorderLayout.WEST);
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		frame.setJMenuBar(bar);
		frame.setTitle(module.getTitle(TitleAndIconType.DEFAULT) + " - " + userName);
		frame.setIconImage(module.getModuleIcon(TitleAndIconType.DEFAULT).getImage());
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{
				// The panel is shown with the frame: restore the layout and load the list
				module.screenLayoutChanged(LayoutType.DEFAULT, false);
				module.getPanelListener().componentShown(new ComponentEvent(panel, ComponentEvent.COMPONENT_SHOWN));
			}

			@Override
			public void windowClosing(WindowEvent e)
			{
				exit();
			}
		});
		frame.setSize(1100, 750);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/** Ends the program once the desktop closed */
	private void exit()
	{
		if (close())
			System.exit(0);
	}

	/** Asks the module, then stores the preferences and closes the window and the database; false when refused */
	public boolean close()
	{
		if (!module.canCloseAndExit())
			return false;
		module.saveUserProperties(StoreType.LOCALSTORE);
		module.saveUserProperties(StoreType.REMOTESTORE);
		module.cleanup();
		settings.save();
		pool.close();
		frame.dispose();
		return true;
	}

	private static JMenuItem item(String key, ActionListener listener)
	{
		JMenuItem item = new JMenuItem(text(key));
		item.addActionListener(listener);
		return item;
	}

	private JMenu fileMenu()
	{
		JMenu menu = new JMenu(text("File"));
		menu.add(item("Print...", e -> {
			PluggablePanelInterface[] panels = module.getPrintingPreferencePanels();
			if (panels == null)
				JOptionPane.showMessageDialog(frame, text("Select a note to print."));
			else
				app.showPrintDialog(frame, panels, false, null);
		}));
		menu.addSeparator();
		menu.add(item("Exit", e -> exit()));
		return menu;
	}

	private JMenu toolsMenu()
	{
		JMenu menu = new JMenu(text("Tools"));
		menu.add(item("Open Note by Code...", e -> openNoteByCode()));
		menu.addSeparator();
		menu.add(item("Options...", e -> app.showPreferenceDialog(frame,
			module.getPreferencePanels(PreferencePanelType.NORMAL), null)));
		return menu;
	}

	/** The Contacts module's stand-in: add a contact, and the items other modules hand to the contacts */
	private JMenu contactsMenu()
	{
		JMenu menu = new JMenu(text("Contacts"));
		menu.add(item("Add Contact...", e -> {
			JTextField name = new JTextField(25);
			JTextField email = new JTextField(25);
			if (ask(text("Add Contact"), new String[] {"Name:", "E-mail:"}, name, email) && !name.getText().isBlank())
				app.getAddressBookModule().addContact(userCode, name.getText().trim(), email.getText().trim());
		}));
		addLinkItems(menu, ModuleType.CONTACT, this::chooseContacts);
		// As the Contacts module stores a one-line note of a contact: through the item handlers of the Notes module
		menu.add(item("Quick Note for Contact...", e -> {
			Object[] chosen = chooseContacts();
			String summary = chosen == null || chosen.length == 0 ? null : JOptionPane.showInputDialog(frame, text("Note:"));
			if (summary == null || summary.isBlank())
				return;
			ModuleItemData item = new ModuleItemData(userCode, ((ContactInfoData)chosen[0]).getCode(), 0, 0, 0);
			item.extraParam = chosen[0];
			for (ModuleItemHandlerInterface handler : app.getModuleItemHandlers(ModuleType.NOTE.id))
				if (handler.updateInPlaceItem(item, summary.trim(), userCode))
					return;
		}));
		return menu;
	}

	/** The Inbox module's stand-in: write a message, and the items other modules hand to the inbox */
	private JMenu inboxMenu()
	{
		JMenu menu = new JMenu(text("Inbox"));
		menu.add(item("New Message...", e -> {
			JTextField subject = new JTextField(30);
			JTextArea body = new JTextArea(8, 30);
			if (ask(text("New Message"), new String[] {"Subject:", "Message:"}, subject, new JScrollPane(body))
				&& !subject.getText().isBlank())
				app.update("INSERT INTO Messages(UserCode, Subject, Body) VALUES (?, ?, ?)", userCode,
					subject.getText().trim(), body.getText());
		}));
		addLinkItems(menu, ModuleType.INBOX, this::chooseMessage);
		return menu;
	}

	/** Adds the link items of the modules that serve the given module; a click hands them the chosen selection */
	private void addLinkItems(JMenu menu, ModuleType type, Supplier<Object[]> selection)
	{
		ModuleActionComponentLinkInterface[] links = app.getModuleUILinks(type);
		if (links.length > 0)
			menu.addSeparator();
		for (ModuleActionComponentLinkInterface link : links)
		{
			ModuleActionComponentData[] items = link.getModuleUILinkItems(ItemType.MENU, menu);
			if (items == null)
				continue;
			for (ModuleActionComponentData item : items)
			{
				if (item.getComponent() instanceof AbstractButton)
					((AbstractButton)item.getComponent()).addActionListener(e -> {
						Object[] chosen = selection.get();
						if (chosen != null)
							link.moduleUILinkActionPerformed(e, userCode, chosen, null);
					});
				menu.add(item.getComponent());
			}
		}
	}

	/** The contacts the user picks from the address book (ContactInfoData[]), null when cancelled */
	private Object[] chooseContacts()
	{
		JList<ContactInfoData> list = new JList<>(app.getAddressBookModule().getContacts(userCode));
		list.setVisibleRowCount(10);
		if (JOptionPane.showConfirmDialog(frame, new JScrollPane(list), text("Choose Contacts"),
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return null;
		return list.getSelectedValuesList().toArray(new ContactInfoData[0]);
	}

	/** The inbox message the user picks, as item data with {subject, body} as extraParam; null when none */
	private Object[] chooseMessage()
	{
		List<Message> messages = new ArrayList<>();
		for (String[] row : app.query("SELECT Code, Subject, Body FROM Messages WHERE UserCode = ? ORDER BY Code DESC", userCode))
			messages.add(new Message(NumberUtils.parseInt(row[0], 0), row[1], row[2]));
		if (messages.isEmpty())
		{
			JOptionPane.showMessageDialog(frame, text("The inbox is empty."));
			return null;
		}
		JList<Message> list = new JList<>(messages.toArray(new Message[0]));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setSelectedIndex(0);
		list.setVisibleRowCount(10);
		if (JOptionPane.showConfirmDialog(frame, new JScrollPane(list), text("Choose a Message"),
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION
			|| list.getSelectedValue() == null)
			return null;
		Message m = list.getSelectedValue();
		ModuleItemData item = new ModuleItemData(userCode, userCode, ModuleType.INBOX.id, m.code(), 0);
		item.extraParam = new String[] {m.subject(), m.body()};
		return new Object[] {item};
	}

	/** Opens a note the way another module does: through the item handlers of the Notes module */
	private void openNoteByCode()
	{
		String code = JOptionPane.showInputDialog(frame, text("Note code:"));
		if (code == null)
			return;
		ModuleItemData item = new ModuleItemData(userCode, userCode, ModuleType.NOTE.id, NumberUtils.parseInt(code.trim(), 0), 0);
		for (ModuleItemHandlerInterface handler : app.getModuleItemHandlers(ModuleType.NOTE.id))
			if (handler.openItem(item, false, null))
				return;
		JOptionPane.showMessageDialog(frame, text("Note not found."));
	}

	/** Shows labelled fields in an OK/Cancel question; true on OK */
	private boolean ask(String title, String[] labels, JComponent... fields)
	{
		JPanel form = new JPanel();
		form.setLayout(new BoxLayout(form, BoxLayout.Y_AXIS));
		for (int i = 0; i < fields.length; i++)
		{
			JLabel label = new JLabel(text(labels[i]));
			label.setAlignmentX(Component.LEFT_ALIGNMENT);
			fields[i].setAlignmentX(Component.LEFT_ALIGNMENT);
			form.add(label);
			form.add(fields[i]);
		}
		return JOptionPane.showConfirmDialog(frame, form, title, JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
	}

	/** The Inbox module's item handler: opens a message (subject and body) in a dialog */
	private class InboxItemHandler implements ModuleItemHandlerInterface
	{
		@Override
		public boolean openItem(ModuleItemData item, boolean readOnly, SaveRunnable onTableCommit)
		{
			List<String[]> rows = app.query("SELECT Subject, Body FROM Messages WHERE Code = ?", item.getTableRefCode());
			if (rows.isEmpty())
				return false;
			JTextArea body = new JTextArea(rows.get(0)[1], 12, 40);
			body.setEditable(false);
			body.setLineWrap(true);
			body.setWrapStyleWord(true);
			JOptionPane.showMessageDialog(app.getDesktopExtensions().getActiveFrame(), new JScrollPane(body), rows.get(0)[0],
				JOptionPane.PLAIN_MESSAGE);
			return true;
		}

		@Override
		public boolean updateInPlaceItem(ModuleItemData item, String summary, int userCode)
		{
			return false;
		}
	}
}
