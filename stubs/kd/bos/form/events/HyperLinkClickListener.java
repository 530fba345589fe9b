// Stand-in for the Kingdee Cosmic platform: hears hyperlink clicks in an entry grid.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent evt);
}
