// Stand-in for the Kingdee Cosmic platform: the filter items of a report query, by field key.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class FilterInfo {
    private final List<FilterItemInfo> filterItems = new ArrayList<>();

    public void addFilterItem(String propName, Object value) {
        filterItems.add(new FilterItemInfo(propName, value));
    }

    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }

    public FilterItemInfo getFilterItem(String propName) {
        for (FilterItemInfo item : filterItems) {
            if (item.getPropName().equals(propName)) {
                return item;
            }
        }
        return null;
    }

    public DynamicObject getDynamicObject(String propName) {
        FilterItemInfo item = getFilterItem(propName);
        return item == null ? null : (DynamicObject) item.getValue();
    }
}
