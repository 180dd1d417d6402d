// Stands in for the UVC address book module: the contacts of the Contacts table.
package host;

import com.uvc.data.ContactInfoData;
import com.uvc.services.AddressBookInterface;
import com.uvc.utils.NumberUtils;

import java.util.List;

public class HostAddressBook implements AddressBookInterface
{
	private final DesktopApplication app;

	public HostAddressBook(DesktopApplication app)
	{
		this.app = app;
	}

	@Override
	public ContactInfoData[] getContacts(int userCode)
	{
		List<String[]> rows = app.query("SELECT Code, Name, Email FROM Contacts WHERE UserCode = ? ORDER BY Name", userCode);
		ContactInfoData[] contacts = new ContactInfoData[rows.size()];
		for (int i = 0; i < contacts.length; i++)
			contacts[i] = toContact(rows.get(i));
		return contacts;
	}

	@Override
	public ContactInfoData getContact(int contactCode)
	{
		List<String[]> rows = app.query("SELECT Code, Name, Email FROM Contacts WHERE Code = ?", contactCode);
		return rows.isEmpty() ? null : toContact(rows.get(0));
	}

	/** Adds a contact to the user's address book */
	public boolean addContact(int userCode, String name, String email)
	{
		return app.update("INSERT INTO Contacts(UserCode, Name, Email) VALUES (?, ?, ?)", userCode, name, email);
	}

	private static ContactInfoData toContact(String[] row)
	{
		return new ContactInfoData(NumberUtils.parseInt(row[0], 0), row[1], row[2]);
	}
}
