// Stand-in for the Kingdee Cosmic platform: raised before a list queries its rows, with the query's filters.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BeforeCreateListDataProviderArgs extends EventObject {
    private final List<QFilter> qFilters;

    public BeforeCreateListDataProviderArgs(Object source, List<QFilter> qFilters) {
        super(source);
        this.qFilters = qFilters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
