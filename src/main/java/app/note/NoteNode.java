/*
 * Wraps one note record as a leaf row of the notes tree table. It holds the rendered first-column
 * cell and a style shared by the other columns. updateIcon must run before the row is shown or
 * printed, because it is the only place the display cell is created.
 */
package app.note;

import com.uvc.gui.table.CellStyle;
import com.uvc.gui.table.CellValue;
import com.uvc.gui.treetable.GroupNode;
import com.uvc.gui.treetable.TreeTableNode;

import model.records.NoteRecord;

import java.awt.Color;

import javax.swing.ImageIcon;

class NoteNode
	implements TreeTableNode
{
	NoteRecord note;
	CellValue displayCell;
	GroupNode parentNode;
	CellStyle cellColors;
	private static final Color TRANSPARENT = new Color(255, 255, 255, 0);
	/**
	 * Indexed directly by note.colorIndex, so that value must lie in 0..7 or updateIcon throws.
	 */
	private static final Color NOTE_COLORS[] = {
		new Color(255, 255, 192),
		new Color(192, 255, 192),
		new Color(192, 192, 255),
		new Color(255, 192, 192),
		TRANSPARENT,
		Color.orange,
		new Color(128, 255, 255),
		new Color(255, 128, 255)
	};

	NoteNode(NoteRecord note, GroupNode parentNode)
	{
		cellColors = new CellStyle(null, null);
		this.note = note;
		this.parentNode = parentNode;
	}

	public Object getDisplayValue()
	{
		return displayCell;
	}

	public GroupNode getParentNode()
	{
		return parentNode;
	}

	public String toString()
	{
		return displayCell.toString();
	}

	void updateIcon(ImageIcon icon)
	{
		// An id of 0 marks the new-note row. It gets an emphasized cell with no background fill
		// and "0" as data, and its other columns get no background colour.
		if(note.id == 0)
		{
			displayCell = new CellValue(note.description, new CellStyle(null, icon), "0");
			displayCell.style.paintBackground = false;
			displayCell.style.emphasized = true;
			cellColors.background = null;
			cellColors.paintBackground = false;
		} else
		{

			displayCell = new CellValue(note.description, new CellStyle(NOTE_COLORS[note.colorIndex], icon), null);
			cellColors.background = NOTE_COLORS[note.colorIndex];
		}
	}
}
