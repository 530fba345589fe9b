// Stand-in for the Kingdee Cosmic platform: a row of a DataSet, read by field name.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Values;

public class Row {
    private final DynamicObject values;

    public Row(DynamicObject values) {
        this.values = values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    public String getString(String field) {
        Object v = values.get(field);
        return v == null ? null : v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue()) : v.toString();
    }

    public Long getLong(String field) {
        Object v = Values.key(values.get(field));
        return v == null ? null : ((Number) v).longValue();
    }

    public Date getDate(String field) {
        return Values.toDate(values.get(field));
    }

    public BigDecimal getBigDecimal(String field) {
        return values.get(field) == null ? null : Values.toBigDecimal(values.get(field));
    }
}
