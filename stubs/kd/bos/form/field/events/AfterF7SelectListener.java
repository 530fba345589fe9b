// Stand-in for the Kingdee Cosmic platform: listens after a value was picked in an F7.
package kd.bos.form.field.events;

public interface AfterF7SelectListener {
    void afterF7Select(AfterF7SelectEvent evt);
}
