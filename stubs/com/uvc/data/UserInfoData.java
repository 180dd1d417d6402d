// Stands in for the UVC framework's user record (com.uvc.data.UserInfoData).
package com.uvc.data;

public class UserInfoData implements Cloneable, Comparable<UserInfoData>
{
	private final int userCode;
	private String name;
	private final String fullName;
	private int accessType;

	public UserInfoData(int type, int userCode, String name)
	{
		this(type, userCode, name, name, name, null, 0, "", 0, 0);
	}

	public UserInfoData(int type, int userCode, String name, String fullName, String userName, Object extra, int status,
		String email, int accessType, int flags)
	{
		this.userCode = userCode;
		this.name = name;
		this.fullName = fullName;
		this.accessType = accessType;
	}

	public int getUserCode()
	{
		return userCode;
	}

	/** The rights on this user's items: (value & 0xf) == 2 is full access, 0x80 may edit */
	public int getAccessType()
	{
		return accessType;
	}

	public void setAccessType(int accessType)
	{
		this.accessType = accessType;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getFullName()
	{
		return fullName;
	}

	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int compareTo(UserInfoData other)
	{
		return toString().compareToIgnoreCase(other.toString());
	}

	@Override
	public String toString()
	{
		return name;
	}
}
