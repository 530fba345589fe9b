// Stand-in for the Kingdee Cosmic platform: the filter container's search was clicked with its fast and scheme filters.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.orm.query.QFilter;

public class SearchClickEvent extends EventObject {
    private final List<QFilter> fastQFilters;
    private final FilterParameter filterParameter;

    public SearchClickEvent(Object source, List<QFilter> fastQFilters, FilterParameter filterParameter) {
        super(source);
        this.fastQFilters = fastQFilters;
        this.filterParameter = filterParameter;
    }

    public List<QFilter> getFastQFilters() {
        return fastQFilters;
    }

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }
}
