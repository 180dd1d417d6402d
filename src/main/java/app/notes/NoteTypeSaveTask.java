/*
 * Writes the note-type list from NoteOptionsPanel's table model to the database off the event
 * thread, then signals the panel's wait object. Afterwards, on the Swing thread, it reloads the
 * note types in the settings and asks for a screen refresh, but only if anything was written or
 * deleted.
 */
package app.notes;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.NoteTypeData;
import com.uvc.gui.BackgroundTask;

import java.util.ArrayList;

import model.db.NoteTypeQuery;

class NoteTypeSaveTask implements BackgroundTask {
  /**
   * Set in run and read later in runSwingUpdate to decide whether a reload and refresh are needed.
   */
  boolean changed;

  final NoteOptionsPanel panel;

  NoteTypeSaveTask(NoteOptionsPanel panel) {
    this.panel = panel;
    this.changed = false;
  }

  @Override
  public void run() {
    for (NoteTypeData noteTypeData : (ArrayList<NoteTypeData>) panel.tableModel.noteTypes){
      // Code 0 marks a row that was never stored, so it is inserted. Other rows are saved only
      // when edited or swapped.
      if (noteTypeData.bModified || noteTypeData.code == 0) {
        this.changed = true;
        NoteTypeQuery.saveNoteType(this.panel.globalPool, noteTypeData, this.panel.userCode, noteTypeData.code == 0, true);
      }
    }

    Object[] deletedTypes = this.panel.tableModel.deletedNoteTypes.toArray();
    if (deletedTypes.length > 0) {
      this.changed = true;
    }

    for (Object value : deletedTypes) {
      NoteTypeData deletedType = (NoteTypeData) value;
      // Rows that were never stored have nothing to delete.
      if (deletedType.code != 0) {
        NoteTypeQuery
            .deleteNoteType(this.panel.globalPool, deletedType, this.panel.userCode, true);
      }
    }
    // Signalled only after every insert, update and delete has been issued.
    this.panel.saveWaitObj.signal();
  }

  @Override
  public void runSwingUpdate() {
    if (this.changed) {
      this.panel.settings.reloadNoteTypes();
      this.panel.refreshListener
          .refreshScreen(RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS, null);
    }

  }


}
