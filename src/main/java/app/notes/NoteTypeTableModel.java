/*
 * Table model behind the note-type list of NoteOptionsPanel, with one editable name column. Rows
 * are NoteTypeData objects. loadNoteTypes fills them from the database on a background thread, and
 * the panel's buttons add and remove rows. Removed rows are kept in a second list so
 * NoteTypeSaveTask can delete the stored ones. Several methods lock on the model so they do not
 * interleave with the list swap in loadNoteTypes.
 */
package app.notes;

import com.uvc.data.CategoryData;
import com.uvc.data.NoteTypeData;
import com.uvc.database.ResultSetInterface;
import com.uvc.gui.table.ColumnSpec;
import com.uvc.utils.UVCLogger;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import model.db.NoteTypeQuery;

class NoteTypeTableModel extends AbstractTableModel {

  final ColumnSpec[] columns;

  ArrayList noteTypes;

  ArrayList deletedNoteTypes;

  final NoteOptionsPanel owner;

  /**
   * Set by addNoteType and consumed by getValueAt; only the last row is ever checked against it.
   */
  private boolean newRowPending;

  NoteTypeTableModel(NoteOptionsPanel panel) {
    this.owner = panel;
    this.columns =
        new ColumnSpec[]{new ColumnSpec(null,
            panel.strings.getString("Note_Type_Description"), 100, 10, true)};
    this.newRowPending = false;
    this.noteTypes = new ArrayList();
    this.deletedNoteTypes = new ArrayList();
  }

  synchronized NoteTypeData getNoteType(int row) {
    return (NoteTypeData) this.noteTypes.get(row);
  }

  synchronized void removeNoteType(int row) {
    // The removed object is kept so the save task can delete it from storage; rows with code 0 are
    // skipped there.
    this.deletedNoteTypes.add(this.noteTypes.get(row));
    this.noteTypes.remove(row);
    this.fireTableRowsDeleted(row, row);
  }

  synchronized void addNoteType() {
    // A new row gets code 0 and an index one above the last row's: 5 after a last index of 4, or 0
    // in an empty list.
    if (this.noteTypes.size() > 0) {
      NoteTypeData lastType =
          (NoteTypeData) this.noteTypes.get(this.noteTypes.size() - 1);
      this.noteTypes.add(new NoteTypeData(0,
          this.owner.strings.getString("New_Note_Type"), lastType.index + 1, CategoryData.ViewType.ALL));
    } else {
      this.noteTypes.add(new NoteTypeData(0,
          this.owner.strings.getString("New_Note_Type"), 0, CategoryData.ViewType.ALL));
    }

    int size = this.noteTypes.size();
    this.newRowPending = true;
    this.fireTableRowsInserted(size - 1, size - 1);
    // Selects and scrolls to the new row; the edit itself starts from getValueAt once the row is
    // read.
    this.owner.noteTypeTable.setRowSelectionInterval(size - 1, size - 1);
    Rectangle cellRect = this.owner.noteTypeTable.getCellRect(size - 1, 0, false);
    if (cellRect != null) {
      this.owner.noteTypeTable.scrollRectToVisible(cellRect);
    }
  }

  /**
   * Exchanges both the list positions and the stored index values, so the order numbers follow the
   * rows. Rows 1 and 2 with indices 1 and 2 swap places, and each takes the other's index. Both
   * are marked modified so the save task writes them; no table event is fired here.
   */
  synchronized void swapRows(int firstRow, int secondRow) {
    NoteTypeData secondType = (NoteTypeData) this.noteTypes.get(secondRow);
    int secondIndex = secondType.index;
    NoteTypeData firstType = (NoteTypeData) this.noteTypes.get(firstRow);
    secondType.index = firstType.index;
    firstType.index = secondIndex;
    firstType.bModified = true;
    secondType.bModified = true;
    this.noteTypes.set(secondRow, firstType);
    this.noteTypes.set(firstRow, secondType);
  }

  public int getRowCount() {
    return this.noteTypes == null ? 0 : this.noteTypes.size();
  }

  public int getColumnCount() {
    return this.columns.length;
  }

  public String getColumnName(int column) {
    return this.columns[column].toString();
  }

  public Class getColumnClass(int column) {
    // Reads row 0. With an empty list getValueAt returns an empty string, so the class is String
    // in either case.
    return this.getValueAt(0, column).getClass();
  }

  public boolean isCellEditable(int row, int column) {
    return true;
  }

  public synchronized Object getValueAt(int row, int column) {
    int rowCount = this.getRowCount();
    if (row >= 0 && row < rowCount) {
      // A freshly added last row goes into edit mode once it is first shown.
      if (row == rowCount - 1 && this.newRowPending) {
        this.newRowPending = false;
        // Deferred with invokeLater so the edit starts after the current read finishes. The flag
        // is cleared first, so the editor opens only once per added row.
        SwingUtilities.invokeLater(() -> {
          this.owner.noteTypeTable.editCellAt(rowCount - 1, 0);
          Component editorComponent = this.owner.noteTypeTable.getEditorComponent();
          editorComponent.requestFocus();
          if (editorComponent instanceof JTextField) {
            ((JTextField)editorComponent).selectAll();
          }

        });
      }

      NoteTypeData noteType = (NoteTypeData) this.noteTypes.get(row);
      switch (column) {
        case 0:
          return noteType.toString();
        default:
          return "";
      }
    } else {
      return "";
    }
  }

  /**
   * Marks the row modified even if the text is unchanged, and cuts names to 50 characters, so a
   * 60-character entry keeps its first 50.
   */
  public void setValueAt(Object value, int row, int column) {
    NoteTypeData noteType = (NoteTypeData) this.noteTypes.get(row);
    noteType.bModified = true;
    switch (column) {
      case 0:
        noteType.name = value.toString();
        if (noteType.name.length() > 50) {
          noteType.name = noteType.name.substring(0, 50);
        }
    }

  }

  String getTableTitle() {
    return "Note Type Table";
  }

  /**
   * Runs on the background thread. It builds a fresh list and swaps it in under the lock, so
   * locked readers see either the old list or the complete new one. Rows with code 0 or a view
   * type of 1000 or more are skipped, and each kept row's index is its position among the kept
   * rows. A row that fails to read is logged and skipped. If the query gives no result set, the
   * list becomes empty. It returns 1 in every case.
   */
  int loadNoteTypes(boolean forceReload) {
    ArrayList loadedTypes = new ArrayList();
    ResultSetInterface rs =
        new NoteTypeQuery(2,
            1, this.owner.globalPool.getUserIDCode(), this.owner.application).executeQuery();
    if (rs != null) {
      while (rs.moveNext()) {
        try {
          int code = rs.getLong(0);
          String name = rs.getStringNoNull(1);
          int viewType = rs.getLong(2);
          if (code != 0L && viewType < 1000L) {
            loadedTypes.add(new NoteTypeData(code, name, loadedTypes.size(), CategoryData.ViewType
                .getViewTypeFromDb(viewType)));
          }
        } catch (Throwable e) {
          UVCLogger.log(e, "SelectNoteTypes: " + e, false);
        }
      }

      rs.close();
    }

    synchronized (this) {
      this.noteTypes = loadedTypes;
      return 1;
    }
  }


}
