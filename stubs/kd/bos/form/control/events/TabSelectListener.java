// Stand-in for the Kingdee Cosmic platform: listens to a tab's page selection.
package kd.bos.form.control.events;

public interface TabSelectListener {
    void tabSelected(TabSelectEvent event);
}
