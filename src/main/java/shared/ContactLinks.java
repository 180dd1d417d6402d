package shared;

import com.uvc.data.ContactInfoData;

/** The ContactLinks column format: the contact names joined by ";" */
public class ContactLinks
{
	public static String encode(ContactInfoData[] contacts)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; contacts != null && i < contacts.length; i++)
		{
			if (i > 0)
				sb.append(';');
			sb.append(contacts[i].getName());
		}
		return sb.toString();
	}
}
