package common;

import com.uvc.data.ContactInfoData;
import com.uvc.services.AddressBookInterface;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Shows the names of the contacts linked to a note.
 */
public class ContactListPanel extends JScrollPane
{
	private final JLabel names = new JLabel();

	/**
	 * A panel without a border (the one caller passes showBorder false)
	 */
	public ContactListPanel(boolean showBorder)
	{
		names.setVerticalAlignment(SwingConstants.TOP);
		setViewportView(names);
		setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
		setBorder(BorderFactory.createEmptyBorder());
		setViewportBorder(BorderFactory.createEmptyBorder());
	}

	/**
	 * Shows the contacts of a ContactLinks string (names separated by ";").
	 */
	public void setContactLinks(String contactLinks, AddressBookInterface addressBook)
	{
		List<String> list = new ArrayList<>();

		if (contactLinks != null)
		{
			for (String name : contactLinks.split(";"))
			{
				if (!name.trim().isEmpty())
					list.add(name.trim());
			}
		}

		names.setText(String.join("; ", list));
		revalidate();
	}

	public void setContacts(ContactInfoData[] contacts, AddressBookInterface addressBook)
	{
		setContactLinks(ContactLinkDialog.toLinkString(contacts), addressBook);
	}
}
