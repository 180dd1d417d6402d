/*
 * Writes one edited column value to each of several notes on a background thread, then reports the
 * saved notes on the Swing thread. notes and values are parallel arrays, values[i] belonging to
 * notes[i]. run saves notes with id 0 one at a time as new notes and updates all the others with
 * one updateNotesInPlace call, then copies the value into the matching field. savedNotes collects
 * every note whose write succeeded and newNotes only the created ones, so runSwingUpdate can tell
 * onNoteSaved which were new.
 */
package app.note;

import model.records.AlertRecord;
import model.records.NoteRecord;

import ui.notes.NoteDataSet;

import com.uvc.gui.BackgroundTask;

import java.util.ArrayList;

/**
 * Stores a changed field of notes of the list: new notes are created, existing ones updated in place
 */
class UpdateNotesTask implements BackgroundTask
{
	final NoteModulePanel owner;
	private final NoteRecord[] notes;
	private final String[] values;
	private final int column;
	private final boolean showWarning;
	private final ArrayList savedNotes = new ArrayList();
	private final ArrayList newNotes = new ArrayList();

	UpdateNotesTask(NoteModulePanel owner, NoteRecord[] notes, String[] values, int column, boolean showWarning)
	{
		this.owner = owner;
		this.notes = notes;
		this.values = values;
		this.column = column;
		this.showWarning = showWarning;
	}

	@Override
	public void run()
	{
		ArrayList existing = new ArrayList();
		ArrayList existingValues = new ArrayList();

		for (int i = 0; i < notes.length; i++)
		{
			// A null note or value drops just that pair; the rest are still written.
			if (notes[i] == null || values[i] == null)
				continue;

			if (notes[i].id != 0)
			{
				existing.add(notes[i]);
				existingValues.add(values[i]);
				continue;
			}

			//a new note (the quick note row, a new preview text, a note of another module) is created
			if (column == 0 || column == 20)
				notes[i].description = values[i];
			else if (column == 24)
				notes[i].text = values[i];

			if (NoteDataSet.saveNote(owner.globalPool, notes[i], new AlertRecord(false), true, showWarning))
			{
				savedNotes.add(notes[i]);
				newNotes.add(notes[i]);
			}
		}

		// With only new notes there is no batch update to run.
		if (existing.isEmpty())
			return;

		NoteRecord[] records = (NoteRecord[])existing.toArray(new NoteRecord[existing.size()]);
		String[] texts = (String[])existingValues.toArray(new String[existingValues.size()]);

		// If the batch update fails, none of the existing notes is changed in memory or reported
		// as saved.
		if (!NoteDataSet.updateNotesInPlace(owner.globalPool, column, records, texts, showWarning))
			return;

		for (int i = 0; i < records.length; i++)
		{
			// A column without a case here leaves the record's fields as they were, yet the note
			// is still reported as saved.
			switch (column)
			{
				case 20:
					records[i].description = texts[i];
					break;
				case 21:
					records[i].status = Integer.parseInt(texts[i]);
					break;
				case 23:
					records[i].categories = texts[i];
					break;
				case 24:
					records[i].text = texts[i];
					break;
				case 25:
					records[i].colorIndex = Integer.parseInt(texts[i]);
					break;
			}
			savedNotes.add(records[i]);
		}
	}

	@Override
	public void runSwingUpdate()
	{
		for (int i = 0; i < savedNotes.size(); i++)
		{
			NoteRecord note = (NoteRecord)savedNotes.get(i);

			// The row colour is updated before onNoteSaved, whose last call reloads the list.
			if (column == 25)
				owner.noteTreeModel.updateNoteColor(note);

			//the last one tells the other clients and reloads the list
			owner.onNoteSaved(note, newNotes.contains(note), i == savedNotes.size() - 1);
		}
	}
}
