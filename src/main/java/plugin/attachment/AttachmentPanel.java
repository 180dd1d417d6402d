package plugin.attachment;

import com.uvc.core.AbstractApplication;
import com.uvc.database.LocalDatabaseManager;
import com.uvc.gui.BackgroundTask;
import com.uvc.gui.LocalizedToolBar;
import com.uvc.table.TableSettings;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * The file attachments of an item (a note) in a table, stored in the Attachments table. Added and removed
 * files stay uncommitted until commit(true) after the item was saved.
 */
public class AttachmentPanel extends JPanel implements ActionListener
{
	private static final String BUNDLE = "Resources/MainPackage/LocaleInfo";

	private final int moduleId;
	private final AbstractApplication application;
	private final List<AttachmentItem> items = new ArrayList<>();
	/** Stored items removed since the last commit */
	private final List<AttachmentItem> removed = new ArrayList<>();
	/** The temp files this panel extracted */
	private final List<File> tempFiles = new ArrayList<>();
	private final AbstractTableModel model;
	private final JTable table;
	private final JScrollPane scroll;
	private final Action attachAction, removeAction, openAction, saveAsAction;
	private AttachmentTableListener tableListener;
	private int parentId = 0, ownerCode = 0;
	private boolean canAdd = true, canRemove = true, readOnly = false;
	private boolean changeAdded = false;
	/** Counts the loads, so that only the last one is shown */
	private int loadCount = 0;

	public AttachmentPanel(int moduleId, AbstractApplication application)
	{
		this(moduleId, true, application);
	}

	public AttachmentPanel(int moduleId, boolean unused, AbstractApplication application)
	{
		super(new BorderLayout());
		this.moduleId = moduleId;
		this.application = application;

		model = new AbstractTableModel()
		{
			@Override
			public int getRowCount()
			{
				return items.size();
			}

			@Override
			public int getColumnCount()
			{
				return 2;
			}

			@Override
			public String getColumnName(int column)
			{
				return LocaleUtils.getString(BUNDLE, column == 0 ? "Name" : "Size");
			}

			@Override
			public Object getValueAt(int row, int column)
			{
				AttachmentItem item = items.get(row);
				return column == 0 ? item.getFileName() : formatSize(item.size);
			}
		};
		model.addTableModelListener(e -> {
			if (tableListener != null)
				tableListener.onTableChanged(e, changeAdded);
		});

		table = new JTable(model);
		table.setFillsViewportHeight(true);
		table.getColumnModel().getColumn(1).setPreferredWidth(60);
		table.getColumnModel().getColumn(0).setPreferredWidth(300);
		table.getSelectionModel().addListSelectionListener(e -> updateActions());
		table.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
					openSelected();
			}
		});
		scroll = new JScrollPane(table);
		add(scroll, BorderLayout.CENTER);

		attachAction = createAction("Attach...", "AttachAction");
		removeAction = createAction("Remove", "RemoveAction");
		openAction = createAction("Open", "OpenAction");
		saveAsAction = createAction("Save_As...", "SaveAsAction");
		updateActions();
	}

	private Action createAction(String key, String command)
	{
		Action action = new AbstractAction(LocaleUtils.getString(BUNDLE, key))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				AttachmentPanel.this.actionPerformed(e);
			}
		};
		action.putValue(Action.ACTION_COMMAND_KEY, command);
		return action;
	}

	private static String formatSize(long size)
	{
		return size < 1024 ? size + " B" : (size + 1023) / 1024 + " KB";
	}

	private void updateActions()
	{
		boolean selected = table.getSelectedRow() >= 0;
		attachAction.setEnabled(canAdd && !readOnly);
		removeAction.setEnabled(canRemove && !readOnly && selected);
		openAction.setEnabled(selected);
		saveAsAction.setEnabled(selected);
	}

	/** Refreshes the table; the table listener is told */
	private void changed(boolean added)
	{
		changeAdded = added;
		model.fireTableDataChanged();
		changeAdded = false;
		updateActions();
	}

	/**
	 * @param add When true, files may be attached
	 * @param remove When true, files may be removed
	 */
	public void setEditingEnabled(boolean add, boolean remove)
	{
		canAdd = add;
		canRemove = remove;
		updateActions();
	}

	/** When read-only, nothing may be attached or removed */
	public void setReadOnly(boolean readOnly, Object unused)
	{
		this.readOnly = readOnly;
		updateActions();
	}

	public void setTableSettings(TableSettings settings)
	{
		table.setShowGrid(settings.showGrid);
		table.setAutoCreateRowSorter(settings.sortable);

		if (!settings.showHeader)
			scroll.setColumnHeaderView(null);
	}

	public void setTableListener(AttachmentTableListener listener)
	{
		tableListener = listener;
	}

	public void setPanelBorder(Border border)
	{
		scroll.setBorder(border);
	}

	/**
	 * A tool bar with the Open and Save As buttons (the one caller asks for those).
	 */
	public LocalizedToolBar createToolBar(boolean attach, boolean open, boolean saveAs)
	{
		LocalizedToolBar bar = new LocalizedToolBar(1);
		bar.setFloatable(false);
		bar.add(openAction);
		bar.add(saveAsAction);
		return bar;
	}

	/** The Attachments menu */
	public JMenu getMenu()
	{
		JMenu menu = new JMenu(LocaleUtils.getString(BUNDLE, "Attachments"));
		menu.add(attachAction);
		menu.add(removeAction);
		menu.addSeparator();
		menu.add(openAction);
		menu.add(saveAsAction);
		return menu;
	}

	/** Shows no attachments */
	public void clear()
	{
		loadCount++;
		parentId = 0;
		items.clear();
		removed.clear();
		changed(false);
	}

	/**
	 * Shows items already loaded for the item parentId.
	 */
	public void setAttachments(int parentId, int ownerCode, AttachmentItem[] attachments, boolean unused)
	{
		loadCount++;
		this.parentId = parentId;
		this.ownerCode = ownerCode;
		items.clear();
		removed.clear();

		if (attachments != null)
			items.addAll(List.of(attachments));

		changed(false);
	}

	/**
	 * Loads the attachments of the item parentId in the background, then shows them. Called off the event
	 * thread, it reads at once and shows them on the event thread.
	 */
	public void loadAttachments(int parentId, int ownerCode, int unused, boolean fromServer)
	{
		int load = ++loadCount;
		this.parentId = parentId;
		this.ownerCode = ownerCode;

		BackgroundTask task = new BackgroundTask()
		{
			private List<AttachmentItem> loaded = new ArrayList<>();

			@Override
			public void run()
			{
				if (parentId != 0)
					loaded = readAttachments(parentId);
			}

			@Override
			public void runSwingUpdate()
			{
				for (AttachmentItem item : loaded)
				{
					if (item.file != null)
						tempFiles.add(item.file);
				}

				if (load != loadCount)
					return;

				items.clear();
				removed.clear();
				items.addAll(loaded);
				changed(false);
			}
		};

		if (SwingUtilities.isEventDispatchThread())
			application.getThreadPool().invokeInBackground(task);
		else
		{
			task.run();
			SwingUtilities.invokeLater(task::runSwingUpdate);
		}
	}

	private LocalDatabaseManager database()
	{
		return application.getGlobalPool().getLocalDatabaseManager();
	}

	/** Reads the stored attachments of an item and extracts each to a temp file */
	private List<AttachmentItem> readAttachments(int parent)
	{
		List<AttachmentItem> list = new ArrayList<>();
		Connection conn = database().getPooledConnection(null, "AttachmentPanel");
		boolean ok = false;

		try (PreparedStatement ps = conn.prepareStatement("SELECT Code, FileName, FileSize, Data FROM Attachments "
			+ "WHERE ModuleId = ? AND ParentCode = ? AND bDeleted = 0 ORDER BY Code"))
		{
			ps.setInt(1, moduleId);
			ps.setInt(2, parent);

			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					String name = rs.getString(2);
					list.add(new AttachmentItem(rs.getInt(1), name, rs.getLong(3), extract(name, rs.getBinaryStream(4))));
				}
			}

			ok = true;
		}
		catch (SQLException | IOException e)
		{
			UVCLogger.log(e, "Cannot load the attachments", true);
		}
		finally
		{
			database().releaseConnection(conn, ok);
		}

		return list;
	}

	/** Writes the data to a temp file of the given name (in a folder of its own) */
	private static File extract(String name, InputStream data) throws IOException
	{
		if (data == null)
			return null;

		Path dir = Files.createTempDirectory("uvc-attachment");
		String fileName = new File(name).getName();
		Path path = dir.resolve(fileName.isEmpty() ? "attachment" : fileName);

		try (InputStream in = data)
		{
			Files.copy(in, path);
		}

		dir.toFile().deleteOnExit();
		path.toFile().deleteOnExit();
		return path.toFile();
	}

	public int getParentId()
	{
		return parentId;
	}

	/** Sets the item's id after a new item was saved */
	public void setNoteId(int id)
	{
		parentId = id;
	}

	public int getAttachmentCount()
	{
		return items.size();
	}

	public int getItemCount()
	{
		return items.size();
	}

	public AttachmentItem[] getAttachments()
	{
		return items.toArray(new AttachmentItem[0]);
	}

	/** Whether there are added or removed files that are not stored yet */
	public boolean hasChanges()
	{
		if (!removed.isEmpty())
			return true;

		for (AttachmentItem item : items)
		{
			if (item.code == 0)
				return true;
		}

		return false;
	}

	/**
	 * Lets drops of files on the component attach them; with intoText, dropped images are also shown in
	 * the component's HTML text.
	 */
	public void addDropTarget(Component component, boolean intoText)
	{
		new DropTarget(component, DnDConstants.ACTION_COPY, new DropTargetAdapter()
		{
			@Override
			public void dragEnter(DropTargetDragEvent e)
			{
				if (canAdd && !readOnly && e.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
					e.acceptDrag(DnDConstants.ACTION_COPY);
				else
					e.rejectDrag();
			}

			@Override
			@SuppressWarnings("unchecked")
			public void drop(DropTargetDropEvent e)
			{
				if (!canAdd || readOnly || !e.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
				{
					e.rejectDrop();
					return;
				}

				e.acceptDrop(DnDConstants.ACTION_COPY);

				try
				{
					List<File> files = (List<File>)e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
					List<AttachmentItem> added = addFiles(files);

					if (intoText && component instanceof JEditorPane)
						insertImages((JEditorPane)component, added);

					e.dropComplete(true);
				}
				catch (Exception ex)
				{
					UVCLogger.log(ex, "Cannot attach the dropped files", true);
					e.dropComplete(false);
				}
			}
		}, true);
	}

	/** Inserts the images among the items into the editor's HTML at the caret */
	private static void insertImages(JEditorPane editor, List<AttachmentItem> added) throws Exception
	{
		if (!(editor.getEditorKit() instanceof HTMLEditorKit) || !(editor.getDocument() instanceof HTMLDocument))
			return;

		for (AttachmentItem item : added)
		{
			if (item.isImage())
			{
				((HTMLEditorKit)editor.getEditorKit()).insertHTML((HTMLDocument)editor.getDocument(),
					editor.getCaretPosition(), "<img src=\"" + item.file.toURI() + "\">", 0, 0, HTML.Tag.IMG);
			}
		}
	}

	/** Adds the files as uncommitted attachments */
	private List<AttachmentItem> addFiles(List<File> files)
	{
		List<AttachmentItem> added = new ArrayList<>();

		for (File file : files)
		{
			if (file.isFile())
				added.add(new AttachmentItem(0, file.getName(), file.length(), file));
		}

		if (!added.isEmpty())
		{
			items.addAll(added);
			changed(true);
		}

		return added;
	}

	/**
	 * Replaces references to the local files of attached images in the note's HTML by "attachment:" + the
	 * attachment's file name (what NoteEditorKit shows from the note's cached attachments).
	 */
	public String updateNotes(String text)
	{
		if (text == null)
			return null;

		for (AttachmentItem item : items)
		{
			if (item.file != null && item.isImage())
				text = text.replace(item.file.toURI().toString(), "attachment:" + item.getFileName());
		}

		return text;
	}

	/**
	 * Stores the changes. With afterSave false it only checks that they may be stored; with afterSave true
	 * it writes the added and removed files of the current item.
	 *
	 * @return true on success
	 */
	public boolean commit(boolean afterSave)
	{
		if (!afterSave)
			return !hasChanges() || !readOnly && (canAdd || canRemove);

		if (!hasChanges())
			return true;

		if (parentId == 0)
			return false;

		int userCode = ownerCode != 0 ? ownerCode : application.getGlobalPool().getUserIDCode();
		List<AttachmentItem> added = new ArrayList<>();
		List<Integer> codes = new ArrayList<>();
		Connection conn = database().getPooledConnection(null, "AttachmentPanel");
		boolean ok = false;

		try (PreparedStatement insert = conn.prepareStatement("INSERT INTO Attachments (ModuleId, ParentCode, "
			+ "UserCode, FileName, FileSize, Data, bDeleted) VALUES (?, ?, ?, ?, ?, ?, 0)", Statement.RETURN_GENERATED_KEYS);
			PreparedStatement delete = conn.prepareStatement("UPDATE Attachments SET bDeleted = 1 WHERE Code = ?"))
		{
			for (AttachmentItem item : new ArrayList<>(items))
			{
				if (item.code != 0)
					continue;

				insert.setInt(1, moduleId);
				insert.setInt(2, parentId);
				insert.setInt(3, userCode);
				insert.setString(4, item.getFileName());
				insert.setLong(5, item.size);
				insert.setBytes(6, Files.readAllBytes(item.file.toPath()));
				insert.executeUpdate();

				try (ResultSet keys = insert.getGeneratedKeys())
				{
					keys.next();
					added.add(item);
					codes.add(keys.getInt(1));
				}
			}

			for (AttachmentItem item : removed)
			{
				delete.setInt(1, item.code);
				delete.executeUpdate();
			}

			// As the server does: a note's flag 0x1000 tells that it has attachments
			if (moduleId == 3)
			{
				try (PreparedStatement flag = conn.prepareStatement("UPDATE Notes SET BitFlags = " + (items.isEmpty()
					? "BITAND(BitFlags, -4097)" : "BITOR(BitFlags, 4096)") + " WHERE Code = ?"))
				{
					flag.setInt(1, parentId);
					flag.executeUpdate();
				}
			}

			ok = true;
		}
		catch (SQLException | IOException e)
		{
			UVCLogger.log(e, "Cannot store the attachments", true);
		}
		finally
		{
			database().releaseConnection(conn, ok);
		}

		if (ok)
		{
			for (int i = 0; i < added.size(); i++)
				added.get(i).code = codes.get(i);

			removed.clear();
			SwingUtilities.invokeLater(() -> changed(false));
		}

		return ok;
	}

	/** Deletes the temp files extracted from the database */
	public void cleanup()
	{
		for (File file : tempFiles)
		{
			file.delete();
			file.getParentFile().delete();
		}

		tempFiles.clear();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();

		if ("AttachAction".equals(command))
			onAttach();
		else if ("RemoveAction".equals(command))
			onRemove();
		else if ("OpenAction".equals(command))
			openSelected();
		else if ("SaveAsAction".equals(command))
			onSaveAs();
	}

	/** Attaches the files the user chooses */
	private void onAttach()
	{
		if (!canAdd || readOnly)
			return;

		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(true);

		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			addFiles(List.of(chooser.getSelectedFiles()));
	}

	private void onRemove()
	{
		if (!canRemove || readOnly)
			return;

		List<AttachmentItem> selected = getSelectedItems();

		for (AttachmentItem item : selected)
		{
			items.remove(item);

			if (item.code != 0)
				removed.add(item);
		}

		if (!selected.isEmpty())
			changed(false);
	}

	private List<AttachmentItem> getSelectedItems()
	{
		List<AttachmentItem> list = new ArrayList<>();

		for (int row : table.getSelectedRows())
			list.add(items.get(table.convertRowIndexToModel(row)));

		return list;
	}

	/** Opens the selected files with the desktop's programs, when the desktop supports it */
	private void openSelected()
	{
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
			return;

		for (AttachmentItem item : getSelectedItems())
		{
			try
			{
				if (item.file != null)
					Desktop.getDesktop().open(item.file);
			}
			catch (IOException ex)
			{
				UVCLogger.log(ex, "Cannot open " + item.getFileName(), false);
			}
		}
	}

	/** Copies the selected file to a file the user chooses */
	private void onSaveAs()
	{
		List<AttachmentItem> selected = getSelectedItems();

		if (selected.isEmpty() || selected.get(0).file == null)
			return;

		AttachmentItem item = selected.get(0);
		JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(new File(item.getFileName()));

		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;

		try
		{
			Files.copy(item.file.toPath(), chooser.getSelectedFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException ex)
		{
			UVCLogger.log(ex, "Cannot save " + item.getFileName(), false);
		}
	}
}
