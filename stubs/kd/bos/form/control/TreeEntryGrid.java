// Stand-in for the Kingdee Cosmic platform: the grid of a tree entry.
package kd.bos.form.control;

public class TreeEntryGrid extends EntryGrid {
    private boolean collapse = true;

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }
}
