// Stand-in for the Kingdee Cosmic platform: a tab control; keeps the current tab page and tells its listeners when one is selected.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {
    private final List<TabSelectListener> tabSelectListeners = new ArrayList<>();
    private String currentTab;

    public void addTabSelectListener(TabSelectListener listener) {
        tabSelectListeners.add(listener);
    }

    public String getCurrentTab() {
        return currentTab;
    }

    /** The user selects a tab page. */
    public void select(String tabKey) {
        currentTab = tabKey;
        for (TabSelectListener l : new ArrayList<>(tabSelectListeners)) {
            l.tabSelected(new TabSelectEvent(this, tabKey));
        }
    }
}
