// Stand-in for the Kingdee Cosmic platform: hears tab page selections.
package kd.bos.form.control.events;

public interface TabSelectListener {
    void tabSelected(TabSelectEvent event);
}
