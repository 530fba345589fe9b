// Stand-in for the Kingdee Cosmic platform: listens to the set-up of a filter container.
package kd.bos.form.control.events;

public interface FilterContainerInitListener {
    void filterContainerInit(FilterContainerInitEvent e);
}
