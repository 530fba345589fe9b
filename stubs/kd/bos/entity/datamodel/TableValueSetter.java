// Stand-in for the Kingdee Cosmic platform: values of new entry rows, by field and row index, for a batch row creation.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {
    private final String[] fields;
    private final List<Map<String, Object>> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        this.fields = fields;
    }

    public void addRow(Object... values) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < fields.length && i < values.length; i++) {
            row.put(fields[i], values[i]);
        }
        rows.add(row);
    }

    public void set(String field, Object value, int index) {
        while (rows.size() <= index) {
            rows.add(new LinkedHashMap<>());
        }
        rows.get(index).put(field, value);
    }

    public int getCount() {
        return rows.size();
    }

    public Map<String, Object> getRow(int index) {
        return rows.get(index);
    }
}
