// Stands in for the UVC address book module (the contacts service the module shows linked contacts from).
package com.uvc.services;

import com.uvc.data.ContactInfoData;

public interface AddressBookInterface
{
	/** The contacts of the user's address book */
	ContactInfoData[] getContacts(int userCode);

	ContactInfoData getContact(int contactCode);
}
