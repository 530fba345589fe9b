// Stand-in for the Kingdee Cosmic platform: listens to Enter in a search box.
package kd.bos.form.control.events;

public interface SearchEnterListener {
    void search(SearchEnterEvent evt);
}
