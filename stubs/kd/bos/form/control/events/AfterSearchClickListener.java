// Stand-in for the Kingdee Cosmic platform: listens to the filter container's search.
package kd.bos.form.control.events;

public interface AfterSearchClickListener {
    void click(SearchClickEvent e);
}
