// Stand-in for the Kingdee Cosmic platform: a grid control; its state gives the focused row of its entry.
package kd.bos.form.control;

public class AbstractGrid extends Control {
    public GridState getEntryState() {
        return new GridState(getView().getModel().getEntryCurrentRowIndex(getKey()));
    }

    public static class GridState {
        private final int focusRow;

        public GridState(int focusRow) {
            this.focusRow = focusRow;
        }

        public int getFocusRow() {
            return focusRow;
        }
    }
}
