package model.db;

/** SQL of the local database */
public class SqlStatements
{
	private static final String TAIL = ", LastModifiedDate = CURRENT_TIMESTAMP, localLastModifiedDate = CURRENT_TIMESTAMP "
		+ "WHERE Code = ? AND ? IN (TableRefCode, UserCode) AND bDeleted < 128";

	/**
	 * In-place updates of one column of a note, indexed by column code - 20 (code 0 = 20); parameters: 1 the new
	 * value as text (dates 'yyyy-MM-dd HH:mm:ss'), 2 the note's Code, 3 its TableRefCode or owner; null = no such
	 * column
	 */
	public static final String[] updateInPlaceQueries = {
		"UPDATE Notes SET Description = ?" + TAIL,
		"UPDATE Notes SET Status = CAST(? AS INTEGER)" + TAIL,
		null,
		"UPDATE Notes SET CategoryLinks = ?" + TAIL,
		"UPDATE Notes SET Notes = ?" + TAIL,
		"UPDATE Notes SET NoteColor = CAST(? AS INTEGER)" + TAIL,
		"UPDATE Notes SET NoteDate = CAST(? AS TIMESTAMP)" + TAIL,
		"UPDATE Notes SET ExpiryDate = CAST(? AS TIMESTAMP)" + TAIL,
	};
}
