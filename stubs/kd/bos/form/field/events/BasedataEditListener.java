// Stand-in for the Kingdee Cosmic platform: hears a base-data edit's events.
package kd.bos.form.field.events;

public interface BasedataEditListener {
    default void afterBindingData(AfterBindingDataEvent e) {
    }
}
