package app.note;

import static host.TestDesktop.onEdt;
import static host.TestDesktop.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import host.TestDesktop;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ListWindowTest
{
	@TempDir
	File data;

	@Test
	void quickNoteIsStoredAndListed() throws Exception
	{
		TestDesktop t = new TestDesktop(data, false);
		NoteModulePanel m = t.desktop.module;
		waitFor(() -> m.noteTreeModel.getRootNode().getChildren().size() == 1);

		onEdt(() -> m.noteTreeModel.setValueAt("Call the supplier", m.noteTreeModel.getRootNode().getChildren().get(0), 0));
		waitFor(() -> m.noteTreeModel.getNoteCount() == 1);
		assertEquals("Call the supplier", onEdt(() -> ((NoteNode)m.noteTreeModel.getRootNode().getChildren().get(1)).note.description));
		t.close();
	}
}
