// Stand-in for the Kingdee Cosmic platform: listens to hyperlink clicks on a grid's cells.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent event);
}
