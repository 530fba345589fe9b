// Stand-in for the Kingdee Cosmic platform: listens to row clicks of an entry grid.
package kd.bos.form.control.events;

public interface RowClickEventListener {
    default void entryRowClick(RowClickEvent evt) {
    }
}
