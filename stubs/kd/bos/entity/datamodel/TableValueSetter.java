// Stand-in for the Kingdee Cosmic platform: rows of field values for creating many entry rows at once.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public void addField(String field) {
        fields.add(field);
    }

    public TableValueSetter addRow(Object... values) {
        rows.add(Arrays.copyOf(values, fields.size()));
        return this;
    }

    public int getCount() {
        return rows.size();
    }

    public void set(String field, Object value, int row) {
        if (!fields.contains(field)) {
            fields.add(field);
        }
        int col = fields.indexOf(field);
        if (rows.get(row).length <= col) {
            rows.set(row, Arrays.copyOf(rows.get(row), fields.size()));
        }
        rows.get(row)[col] = value;
    }

    public List<String> getFields() {
        return fields;
    }

    public Object get(int row, int col) {
        Object[] values = rows.get(row);
        return col < values.length ? values[col] : null;
    }
}
