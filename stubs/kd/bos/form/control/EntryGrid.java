// Stand-in for the Kingdee Cosmic platform: the grid of an entry, keeping the selected rows.
package kd.bos.form.control;

public class EntryGrid extends AbstractGrid {
    private int[] selectRows = new int[0];

    public GridState getEntryState() {
        return new GridState(getView().getModel().getEntryCurrentRowIndex(getKey()), getSelectRows());
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void selectRows(int row) {
        selectRows = row < 0 ? new int[0] : new int[] {row};
    }

    public void selectRows(int[] rows, int focusRow) {
        selectRows = rows.clone();
    }
}
