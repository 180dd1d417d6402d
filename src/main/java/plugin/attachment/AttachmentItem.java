package plugin.attachment;

import java.io.File;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * A file attached to an item (a note).
 */
public class AttachmentItem
{
	/** The Attachments row's code; 0 until the file is stored */
	public int code;
	public final String fileName;
	public final long size;
	/** The local copy: the original file of an uncommitted item, else a temp file extracted from the database */
	final File file;

	public AttachmentItem(int code, String fileName, long size, File file)
	{
		this.code = code;
		this.fileName = fileName;
		this.size = size;
		this.file = file;
	}

	public String getFileName()
	{
		return fileName;
	}

	/** The path of the local copy, or null when there is none */
	public String getLocalPath()
	{
		return file == null ? null : file.getPath();
	}

	/** Whether the file is an image the JDK can read (by its extension) */
	public boolean isImage()
	{
		int dot = fileName.lastIndexOf('.');
		String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);

		for (String suffix : ImageIO.getReaderFileSuffixes())
		{
			if (suffix.equalsIgnoreCase(ext))
				return true;
		}

		return false;
	}

	@Override
	public String toString()
	{
		return fileName;
	}
}
