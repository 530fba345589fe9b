// Stand-in for the Kingdee Cosmic platform: the filter items of a report query.
package kd.bos.entity.report;

import java.util.LinkedHashMap;
import java.util.Map;

public class FilterInfo {
    private final Map<String, FilterItemInfo> items = new LinkedHashMap<>();

    public void addFilterItem(String propName, Object value) {
        items.put(propName, new FilterItemInfo(propName, value));
    }

    public FilterItemInfo getFilterItem(String propName) {
        return items.get(propName);
    }
}
