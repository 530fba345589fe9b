// Stand-in for the Kingdee Cosmic platform: turns a user's filter condition on an entity into QFilters.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    private final MainEntityType entityType;
    private final FilterCondition condition;
    private final List<QFilter> qFilters = new ArrayList<>();

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this.entityType = entityType;
        this.condition = condition;
    }

    /** Rows are joined left to right by their logic; a field the entity lacks is an error. */
    public void buildFilter(boolean isSqlFilter) {
        qFilters.clear();
        QFilter first = null;
        for (SimpleFilterRow row : condition.getFilterRow()) {
            if (entityType.findProperty(row.getFieldName().split("\\.")[0]) == null) {
                throw new IllegalArgumentException("字段" + row.getFieldName() + "不存在于" + entityType.getName());
            }
            List<Object> values = row.getValue();
            QFilter filter = new QFilter(row.getFieldName(), row.getCompareType(), values.size() == 1 ? values.get(0) : values);
            if (first == null) {
                first = filter;
            } else if ("1".equals(row.getLogic())) {
                first.or(filter);
            } else {
                first.and(filter);
            }
        }
        if (first != null) {
            qFilters.add(first);
        }
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
