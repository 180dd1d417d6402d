package model;

/** One custom field of a note: its name (as the template gives it) and value (null = not set) */
public class CustomField
{
	public final String name;
	private String value;

	public CustomField(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
