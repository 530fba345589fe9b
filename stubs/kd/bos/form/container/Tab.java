// Stand-in for the Kingdee Cosmic platform: a tab container; its listeners hear its item clicks and tab selections.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    private final List<TabSelectListener> tabSelectListeners = new ArrayList<>();

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    public void addTabSelectListener(TabSelectListener listener) {
        tabSelectListeners.add(listener);
    }

    public List<TabSelectListener> getTabSelectListeners() {
        return tabSelectListeners;
    }

    private String currentTab;

    public String getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(String currentTab) {
        this.currentTab = currentTab;
    }

    public void selectTab(String tabKey) {
        currentTab = tabKey;
    }

    public void activeTab(String tabKey) {
        currentTab = tabKey;
        // This stub only records the tab and prints it, whereas in the platform activeTab also
        // switches the tab shown on the client.
        standin.Out.println("  tab " + getKey() + " " + tabKey);
    }
}
