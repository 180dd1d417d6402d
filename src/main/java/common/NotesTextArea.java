package common;

import com.uvc.ui.RichTextPane;
import com.uvc.utils.PreferenceProperties;

import plugin.attachment.AttachmentPanel;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * The text area of the note window: the editor above the attachments, in a vertical split whose
 * attachment height is kept in the preferences.
 */
public class NotesTextArea extends JPanel
{
	/** The default height of the attachment area */
	private static final int ATTACHMENT_HEIGHT = 80;

	private JSplitPane split;
	private PreferenceProperties properties;
	private String key;
	private boolean restored = false;

	public NotesTextArea()
	{
		super(new BorderLayout());
	}

	/**
	 * Puts the editor and the attachments into the split and restores the stored attachment height
	 * (properties key) once the split has its size.
	 */
	public void bindDividerLocation(PreferenceProperties properties, String key, RichTextPane editor,
		AttachmentPanel attachments)
	{
		this.properties = properties;
		this.key = key;
		removeAll();

		split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(editor), attachments);
		// A weight of 1.0 gives all extra height to the editor, so the attachment area keeps its
		// height when the window grows.
		split.setResizeWeight(1.0);
		split.setContinuousLayout(true);
		split.setBorder(BorderFactory.createEmptyBorder());
		split.addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(ComponentEvent e)
			{
				// This runs only once per bind, and only after the split has a real height. At
				// height 0 the location would come out negative.
				if (!restored && split.getHeight() > 0)
					restoreDividerLocation();
			}
		});

		add(split, BorderLayout.CENTER);
		revalidate();
	}

	/** Restores the stored height of the attachment area, or splits in half when it doesn't fit */
	private void restoreDividerLocation()
	{
		int height = split.getHeight();
		// The divider is measured from the top. With a height of 400 and a stored 80, it goes to
		// 320.
		int loc = height - properties.getInt(null, key, ATTACHMENT_HEIGHT);

		// A location of 10 or less leaves almost no editor, so the split falls back to half.
		if (loc > 10 && loc < height)
			split.setDividerLocation(loc);
		else
			split.setDividerLocation(height / 2);

		restored = true;
	}

	/**
	 * Stores the height of the attachment area.
	 */
	public void release()
	{
		// Nothing is stored unless the height was restored, so a split that was never laid out
		// doesn't overwrite the preference.
		if (restored && properties != null)
			properties.putInt(null, key, split.getHeight() - split.getDividerLocation());

		// Reset so the next bind restores again.
		restored = false;
	}
}
