// Stands in for the UVC framework's contact record (com.uvc.data.ContactInfoData).
package com.uvc.data;

public class ContactInfoData
{
	private final int code;
	private final String name;
	private final String email;

	public ContactInfoData(int code, String name, String email)
	{
		this.code = code;
		this.name = name;
		this.email = email;
	}

	public int getCode()
	{
		return code;
	}

	public String getName()
	{
		return name;
	}

	public String getEmail()
	{
		return email;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
