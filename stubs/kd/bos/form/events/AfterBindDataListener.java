// Stand-in for the Kingdee Cosmic platform: listens to a control's data binding.
package kd.bos.form.events;

public interface AfterBindDataListener {
    void afterBindData(AfterBindDataEvent e);
}
