// Stand-in for the Kingdee Cosmic platform: the search click of a list's filter container (the common filter clicked and all filter values).
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class FilterContainerSearchClickArgs extends EventObject {
    private final Map<String, List<Object>> currentCommonFilter;
    private final Map<String, Object> filterValues;

    public FilterContainerSearchClickArgs(Object source, Map<String, List<Object>> currentCommonFilter, Map<String, Object> filterValues) {
        super(source);
        this.currentCommonFilter = currentCommonFilter;
        this.filterValues = filterValues;
    }

    public Map<String, List<Object>> getCurrentCommonFilter() {
        return currentCommonFilter;
    }

    public Map<String, Object> getFilterValues() {
        return filterValues;
    }
}
