package shared;

/** One user's sharing rights on another user's module items: (accessType & 0xF) == 2 is full access, 1 read only */
public class AccessEntry
{
	public final int userCode;
	public final int accessType;

	public AccessEntry(int userCode, int accessType, Object extra)
	{
		this.userCode = userCode;
		this.accessType = accessType;
	}
}
