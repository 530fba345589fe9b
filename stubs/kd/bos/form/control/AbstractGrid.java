// Stand-in for the Kingdee Cosmic platform: a grid control.
package kd.bos.form.control;

public class AbstractGrid extends Control {
    /** The grid's state: the focused row (the model's current row of the entry) and the selected rows. */
    public static class GridState {
        private final int focusRow;
        private final int[] selectedRows;

        public GridState(int focusRow, int[] selectedRows) {
            this.focusRow = focusRow;
            this.selectedRows = selectedRows;
        }

        public int getFocusRow() {
            return focusRow;
        }

        public int[] getSelectedRows() {
            return selectedRows;
        }
    }
}
