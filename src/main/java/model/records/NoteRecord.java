package model.records;

import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;

import java.util.Date;
import java.util.StringJoiner;

/**
 * A note (a row of Notes). categories: category names joined by ","; contactLinks: contact names joined by ";";
 * contactLinkCodes: the contacts' codes joined by "," (a procedure parameter, not a Notes column). status &amp; 7
 * indexes NoteStatusText, &gt; 2 = closed, +128 = deleted. flags 0x100 = made from an inbox message, 0x1000 = has
 * file attachments. Equality is identity.
 */
public class NoteRecord extends DataRecord
{
	private static final String[] COLUMNS = {"Code", "TableRef", "TableRefCode", "UserCode", "Description", "NoteTypeCode",
		"Notes", "Status", "ExpiryDate", "ModifiedByUserCode", "AccessType", "CategoryLinks", "ContactLinks", "AudioAttached",
		"SketchpadAttached", "NoteColor", "CustomFieldValues", "CreatedDate", "LastModifiedDate", "ContactLinkCodes",
		"BitFlags", "IndexOffset", "NoteDate"};
	private static final String[] FIELDS = {"id", "tableRef", "tableRefCode", "ownerCode", "description", "typeCode",
		"text", "status", "expiryDate", "userIdCode", "accessType", "categories", "contactLinks", "audioAttached",
		"sketchpadAttached", "colorIndex", "customFieldValues", "createdDate", "modifiedDate", "contactLinkCodes",
		"flags", "indexOffset", "noteDate"};
	private static final int CONTACT_LINK_CODES = 19;

	public int id, tableRef, tableRefCode, ownerCode, typeCode, status, userIdCode, accessType, colorIndex, flags,
		indexOffset;
	/** The note's Code on the server (the same database here), 0 for a note not stored there */
	public int remoteId;
	public String description, text, categories, contactLinks, customFieldValues, contactLinkCodes;
	public boolean audioAttached, sketchpadAttached;
	public Date expiryDate, createdDate, modifiedDate, noteDate;

	public NoteRecord(int id, int tableRef, int tableRefCode, int ownerCode, String description, int typeCode, String text,
		int status, Date expiryDate, int userIdCode, int accessType, String categories, String contactLinks,
		boolean audioAttached, boolean sketchpadAttached, int colorIndex, String customFieldValues, Date createdDate,
		Date modifiedDate, String contactLinkCodes, int flags, int indexOffset, Date noteDate)
	{
		super(COLUMNS, FIELDS);
		this.id = id;
		this.tableRef = tableRef;
		this.tableRefCode = tableRefCode;
		this.ownerCode = ownerCode;
		this.description = description;
		this.typeCode = typeCode;
		this.text = text;
		this.status = status;
		this.expiryDate = expiryDate;
		this.userIdCode = userIdCode;
		this.accessType = accessType;
		this.categories = categories;
		this.contactLinks = contactLinks;
		this.audioAttached = audioAttached;
		this.sketchpadAttached = sketchpadAttached;
		this.colorIndex = colorIndex;
		this.customFieldValues = customFieldValues;
		this.createdDate = createdDate;
		this.modifiedDate = modifiedDate;
		this.contactLinkCodes = contactLinkCodes;
		this.flags = flags;
		this.indexOffset = indexOffset;
		this.noteDate = noteDate;
	}

	public NoteRecord(NoteRecord note)
	{
		this(note.id, note.tableRef, note.tableRefCode, note.ownerCode, note.description, note.typeCode, note.text,
			note.status, note.expiryDate, note.userIdCode, note.accessType, note.categories, note.contactLinks,
			note.audioAttached, note.sketchpadAttached, note.colorIndex, note.customFieldValues, note.createdDate,
			note.modifiedDate, note.contactLinkCodes, note.flags, note.indexOffset, note.noteDate);
		remoteId = note.remoteId;
	}

	/**
	 * The current row of a note query (columns Code, TableRef, TableRefCode, Description, NoteTypeCode, Notes,
	 * Status, ExpiryDate, AccessType, CategoryLinks, ContactLinks, AudioAttached, SketchpadAttached, NoteColor,
	 * CustomFieldValues, CreatedDate, LastModifiedDate, BitFlags, IndexOffset, NoteDate) of the owner userCode
	 */
	public static NoteRecord fromResultSet(ResultSetInterface rs, int userCode, GlobalPoolInterface pool)
	{
		NoteRecord note = new NoteRecord(rs.getLong(0), rs.getLong(1), rs.getLong(2), userCode, rs.getStringNoNull(3),
			rs.getLong(4), rs.getStringNoNull(5), rs.getLong(6), rs.getDate(7), pool.getUserIDCode(), rs.getLong(8),
			rs.getStringNoNull(9), rs.getStringNoNull(10), rs.getBoolean(11), rs.getBoolean(12), rs.getLong(13),
			rs.getString(14), rs.getDate(15), rs.getDate(16), null, rs.getLong(17), rs.getLong(18), rs.getDate(19));
		note.remoteId = note.id;
		return note;
	}

	/** The names of the linked contacts, joined by ";" */
	public String getContactNames()
	{
		StringJoiner names = new StringJoiner(";");
		if (contactLinks != null)
			for (String name : contactLinks.split(";"))
				if (!name.isBlank())
					names.add(name.trim());
		return names.toString();
	}

	@Override
	protected boolean isTableColumn(int i)
	{
		return i != CONTACT_LINK_CODES;
	}
}
