// Stand-in for the Kingdee Cosmic platform: one row of a DataSet, read by column name.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import standin.Values;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String name) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public Boolean getBoolean(String name) {
        Object v = get(name);
        return v instanceof Boolean ? (Boolean) v : v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public Long getLong(String name) {
        Object v = Values.key(get(name));
        return v == null ? null : ((Number) v).longValue();
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return get(name) == null ? null : Values.toBigDecimal(get(name));
    }
}
