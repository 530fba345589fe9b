// Stand-in for the Kingdee Cosmic platform: hears hyperlink clicks in an entry grid.
// Stand-in for the Kingdee Cosmic platform: listens to hyperlink clicks of a grid.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent evt);
}
