/*
 * Loads the note types into the panel's table model off the event thread, then refreshes the table
 * and clears the wait cursor on the Swing thread.
 */
package app.notes;

import com.uvc.gui.BackgroundTask;

class NoteTypeLoadTask implements BackgroundTask {
  final NoteOptionsPanel panel;

  NoteTypeLoadTask(NoteOptionsPanel panel) {
    this.panel = panel;
  }

  @Override
  public void run() {
    this.panel.tableModel.loadNoteTypes(false);
  }

  @Override
  public void runSwingUpdate() {
    this.panel.tableModel.fireTableDataChanged();
    this.panel.parentDialog.setCursor(null);
  }


}
