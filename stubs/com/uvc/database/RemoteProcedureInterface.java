// Stands in for the UVC framework's call of a named server procedure (com.uvc.database.RemoteProcedureInterface).
package com.uvc.database;

import java.util.Date;

/** Parameters are 0-based; after executeQuery() the call is read as a ResultSetInterface */
public interface RemoteProcedureInterface extends ResultSetInterface
{
	void setParamValue(int index, short value);

	void setParamValue(int index, int value);

	void setParamValue(int index, String value);

	void setParamValue(int index, boolean value);

	void setParamValue(int index, Date value, boolean flag);

	void setShowWarningMessage(boolean show);

	/** 0 on success */
	int executeQuery(boolean codeSort);

	/** 0 on success */
	int executeSql(int flags);

	/** The generated key, 0 on failure */
	int executeSqlWithPKey();

	void executeSqlNoWait(int flags);
}
