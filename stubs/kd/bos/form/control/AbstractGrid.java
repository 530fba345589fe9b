// Stand-in for the Kingdee Cosmic platform: a grid control; its state gives the focused row of its entry.
package kd.bos.form.control;

public class AbstractGrid extends Control {
    public static class GridState {
        private final int focusRow;

        private int[] selectedRows = new int[0];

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
