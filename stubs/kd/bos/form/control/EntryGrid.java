// Stand-in for the Kingdee Cosmic platform: the grid of an entry, keeping the selected rows.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.events.RowClickEventListener;
import standin.Out;

public class EntryGrid extends AbstractGrid {
    private int[] selectRows = new int[0];
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public List<RowClickEventListener> getRowClickListeners() {
        return rowClickListeners;
    }

    /** The cells show the styles' back colours. */
    public void setCellStyle(List<CellStyle> styles) {
        // This stub only prints each style, whereas the platform's grid sends the cell styles to
        // the client grid.
        for (CellStyle style : styles) {
            Out.println("  style " + getKey() + style);
        }
    }

    private final java.util.List<kd.bos.form.events.HyperLinkClickListener> hyperClickListeners = new java.util.ArrayList<>();

    public void addHyperClickListener(kd.bos.form.events.HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    public java.util.List<kd.bos.form.events.HyperLinkClickListener> getHyperClickListeners() {
        return hyperClickListeners;
    }

    public void clearEntryState() {
        selectRows = new int[0];
    }

    public GridState getEntryState() {
        return new GridState(getView().getModel().getEntryCurrentRowIndex(getKey()), getSelectRows());
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void selectRows(int row) {
        selectRows = row < 0 ? new int[0] : new int[] {row};
        if (row >= 0 && getView() != null) {
            getView().getModel().setEntryCurrentRowIndex(getKey(), row);
        }
    }

    /**
     * In this stub the focusRow argument is ignored, and the model's current entry row is left
     * unchanged, unlike selectRows(int) above, which moves it. In the platform, this call also
     * sets the grid's focused row.
     */
    public void selectRows(int[] rows, int focusRow) {
        selectRows = rows.clone();
    }
}
