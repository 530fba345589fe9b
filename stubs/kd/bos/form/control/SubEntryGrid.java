// Stand-in for the Kingdee Cosmic platform: the grid of a sub-entry (an entry inside an entry row).
package kd.bos.form.control;

public class SubEntryGrid extends EntryGrid {
}
