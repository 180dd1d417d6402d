package plugin.attachment;

import javax.swing.event.TableModelEvent;

/**
 * Told when the attachment table of an AttachmentPanel has changed.
 */
public interface AttachmentTableListener
{
	/**
	 * @param uncommittedAdd true when the change added files that are not stored yet
	 */
	void onTableChanged(TableModelEvent e, boolean uncommittedAdd);
}
