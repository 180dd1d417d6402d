package common;

import com.uvc.core.AbstractApplication;
import com.uvc.data.ContactInfoData;
import com.uvc.database.LocalDatabaseManager;
import com.uvc.services.AddressBookInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.awt.GridLayout;
import java.awt.Window;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Picks the address book contacts linked to a note.
 * A note keeps them as names joined by ";" (ContactLinks) and as codes joined by "," (ContactLinkCodes).
 */
public class ContactLinkDialog
{
	/** The Links table's reference of a contact */
	private static final int CONTACT_REF = 2;

	private final Window parent;
	private final GlobalPoolInterface globalPool;
	private final int ownerCode;
	private final AbstractApplication application;
	private ContactInfoData[] contacts = new ContactInfoData[0];
	private boolean accepted = false;

	public ContactLinkDialog(Window parent, boolean unused, GlobalPoolInterface globalPool, int ownerCode,
		AbstractApplication application)
	{
		this.parent = parent;
		this.globalPool = globalPool;
		this.ownerCode = ownerCode;
		this.application = application;
	}

	/**
	 * Sets the item whose contacts are picked and its current contacts; when these are null, the contacts
	 * linked to the stored item are loaded.
	 */
	public void setLinkedObject(int module, int itemId, ContactInfoData[] current)
	{
		if (current == null && itemId != 0)
			current = loadLinkedContacts(module, itemId);

		contacts = current == null ? new ContactInfoData[0] : current.clone();
	}

	/** The contacts of the item's live contact links */
	private ContactInfoData[] loadLinkedContacts(int module, int itemId)
	{
		List<ContactInfoData> list = new ArrayList<>();
		AddressBookInterface addressBook = application.getAddressBookModule();
		LocalDatabaseManager db = globalPool.getLocalDatabaseManager();
		Connection conn = db.getPooledConnection(null, "ContactLinkDialog");
		boolean ok = false;

		try (PreparedStatement ps = conn.prepareStatement("SELECT DISTINCT FromTableRefCode FROM Links "
			+ "WHERE ToTableRef = ? AND ToTableRefCode = ? AND FromTableRef = ? AND Status < 128"))
		{
			ps.setInt(1, module);
			ps.setInt(2, itemId);
			ps.setInt(3, CONTACT_REF);

			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					ContactInfoData contact = addressBook.getContact(rs.getInt(1));

					if (contact != null)
						list.add(contact);
				}
			}

			ok = true;
		}
		catch (SQLException e)
		{
			UVCLogger.log(e, "Cannot load the linked contacts", true);
		}
		finally
		{
			db.releaseConnection(conn, ok);
		}

		return list.toArray(new ContactInfoData[0]);
	}

	/**
	 * Shows the owner's contacts with check boxes, modally over the parent's window, and runs onClose
	 * after OK or Cancel.
	 */
	public void showDialog(JRootPane parentPane, Runnable onClose, boolean unused)
	{
		// The address book's contacts, then linked ones that are not among them
		ContactInfoData[] book = application.getAddressBookModule().getContacts(ownerCode);
		List<ContactInfoData> list = new ArrayList<>(Arrays.asList(book == null ? new ContactInfoData[0] : book));

		for (ContactInfoData c : contacts)
		{
			if (indexOf(list, c.getCode()) < 0)
				list.add(c);
		}

		JPanel boxPanel = new JPanel(new GridLayout(0, 1));
		JCheckBox[] boxes = new JCheckBox[list.size()];

		for (int i = 0; i < boxes.length; i++)
		{
			ContactInfoData c = list.get(i);
			boxes[i] = new JCheckBox(c.getName(), indexOf(Arrays.asList(contacts), c.getCode()) >= 0);
			boxes[i].setToolTipText(c.getEmail());
			boxPanel.add(boxes[i]);
		}

		Window owner = parentPane != null ? SwingUtilities.getWindowAncestor(parentPane) : parent;
		accepted = CategorySelectionDialog.showModal(owner,
			LocaleUtils.getString(CategorySelectionDialog.BUNDLE, "Contacts"), new JScrollPane(boxPanel));

		if (accepted)
		{
			List<ContactInfoData> chosen = new ArrayList<>();

			for (int i = 0; i < boxes.length; i++)
			{
				if (boxes[i].isSelected())
					chosen.add(list.get(i));
			}

			contacts = chosen.toArray(new ContactInfoData[0]);
		}

		if (onClose != null)
			onClose.run();
	}

	private static int indexOf(List<ContactInfoData> list, int code)
	{
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).getCode() == code)
				return i;
		}

		return -1;
	}

	public boolean isAccepted()
	{
		return accepted;
	}

	/** The chosen contacts (the current ones until accepted) */
	public ContactInfoData[] getContacts()
	{
		return contacts.clone();
	}

	/**
	 * The ContactLinks string: the names joined by ";"; "" for none.
	 */
	public static String toLinkString(ContactInfoData[] contacts)
	{
		if (contacts == null)
			return "";

		List<String> names = new ArrayList<>();

		for (ContactInfoData c : contacts)
			names.add(c.getName());

		return String.join(";", names);
	}

	/**
	 * The ContactLinkCodes string: the codes joined by ","; null when contacts is null (links unchanged).
	 */
	public static String toLinkValues(ContactInfoData[] contacts, boolean isNew)
	{
		if (contacts == null)
			return null;

		List<String> codes = new ArrayList<>();

		for (ContactInfoData c : contacts)
			codes.add(Integer.toString(c.getCode()));

		return String.join(",", codes);
	}
}
