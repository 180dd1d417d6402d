package model.records;

import com.uvc.database.RemoteProcedureInterface;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * A table row held in public fields (int, boolean, String or Date), one per column: dirty flags per column, the
 * fields as server procedure parameters, and literal INSERT/UPDATE statements for the local database
 */
public abstract class DataRecord
{
	private final String[] columns;
	private final String[] fieldNames;
	private final boolean[] dirty;

	/** columns[i] is held in the public field fieldNames[i] */
	protected DataRecord(String[] columns, String[] fieldNames)
	{
		this.columns = columns;
		this.fieldNames = fieldNames;
		this.dirty = new boolean[columns.length];
	}

	/** Whether column i is in the table; the others are only procedure parameters */
	protected boolean isTableColumn(int i)
	{
		return true;
	}

	public int getNumFields()
	{
		return columns.length;
	}

	public void setFieldDirty(String column, boolean value)
	{
		dirty[indexOf(column)] = value;
	}

	public boolean isFieldDirty(String column)
	{
		return dirty[indexOf(column)];
	}

	public void setAllFieldsDirty(boolean value)
	{
		Arrays.fill(dirty, value);
	}

	/** All fields, dirty or not, in column order, as parameters first, first+1, ... */
	public void setParamValues(RemoteProcedureInterface rp, int first)
	{
		for (int i = 0; i < columns.length; i++)
		{
			Field field = field(i);
			Object value = value(i);
			if (field.getType() == int.class)
				rp.setParamValue(first + i, (int) value);
			else if (field.getType() == boolean.class)
				rp.setParamValue(first + i, (boolean) value);
			else if (field.getType() == Date.class)
				rp.setParamValue(first + i, (Date) value, false);
			else
				rp.setParamValue(first + i, (String) value);
		}
	}

	/** INSERT of the dirty columns that are not null (the others get the table's defaults); "" when none */
	public String buildAddQuery(String table)
	{
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < columns.length; i++)
			if (dirty[i] && isTableColumn(i) && value(i) != null)
			{
				names.append(columns[i]).append(", ");
				values.append(literal(value(i))).append(", ");
			}
		if (names.length() == 0)
			return "";
		return "INSERT INTO " + table + " (" + names + "localLastModifiedDate) VALUES (" + values + "CURRENT_TIMESTAMP)";
	}

	/**
	 * UPDATE of the dirty columns (besides the key column keyIndex) plus extraSet (may be null), of the row whose
	 * key column has this record's value (the callers pass no extraWhere); "" when nothing is dirty
	 */
	public String buildUpdateQuery(String table, int keyIndex, String extraSet, String extraWhere)
	{
		StringBuilder set = new StringBuilder();
		for (int i = 0; i < columns.length; i++)
			if (dirty[i] && isTableColumn(i) && i != keyIndex)
				set.append(set.length() > 0 ? ", " : "").append(columns[i]).append(" = ").append(literal(value(i)));
		if (set.length() == 0)
			return "";
		if (extraSet != null)
			set.append(", ").append(extraSet);
		return "UPDATE " + table + " SET " + set + " WHERE " + columns[keyIndex] + " = " + literal(value(keyIndex));
	}

	private static String literal(Object value)
	{
		if (value == null)
			return "NULL";
		if (value instanceof String)
			return "'" + ((String) value).replace("'", "''") + "'";
		if (value instanceof Date)
			return "TIMESTAMP '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value) + "'";
		return value.toString();
	}

	private int indexOf(String column)
	{
		for (int i = 0; i < columns.length; i++)
			if (columns[i].equals(column))
				return i;
		throw new IllegalArgumentException("No column " + column);
	}

	private Field field(int i)
	{
		try
		{
			return getClass().getField(fieldNames[i]);
		}
		catch (NoSuchFieldException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private Object value(int i)
	{
		try
		{
			return field(i).get(this);
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
