// Stand-in for the Kingdee Cosmic platform: a filter container is set up; listeners may drop columns.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;

public class FilterContainerInitEvent extends EventObject {
    private final List<CommonFilterColumn> commonFilterColumns;

    public FilterContainerInitEvent(Object source, List<CommonFilterColumn> commonFilterColumns) {
        super(source);
        this.commonFilterColumns = commonFilterColumns;
    }

    public List<CommonFilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    public FilterColumn getFilterColumn(String fieldName) {
        for (CommonFilterColumn c : commonFilterColumns) {
            if (c.getFieldName().equals(fieldName)) {
                return c;
            }
        }
        return null;
    }
}
