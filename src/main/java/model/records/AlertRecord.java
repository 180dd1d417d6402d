package model.records;

import java.util.Date;

/** A note's reminder (a row of Alert): tableRef 1 = note, recordCode = the note's Code, alertType 0 = none */
public class AlertRecord extends DataRecord
{
	private static final String[] COLUMNS = {"Code", "TableRef", "RecordCode", "TableRefCode", "AlertType", "AlertDate"};
	private static final String[] FIELDS = {"id", "tableRef", "recordCode", "tableRefCode", "alertType", "alertDate"};

	public int id, tableRef, recordCode, tableRefCode, alertType;
	public Date alertDate;

	/** An empty alert (none), no field dirty */
	public AlertRecord(boolean allDirty)
	{
		super(COLUMNS, FIELDS);
	}
}
