// Stand-in for the Kingdee Cosmic platform: values of new entry rows, by field and row index, for a batch row creation.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        this.fields.addAll(Arrays.asList(fields));
    }

    public void addField(String field) {
        fields.add(field);
    }

    public TableValueSetter addRow(Object... values) {
        rows.add(Arrays.copyOf(values, fields.size()));
        return this;
    }

    public void set(String field, Object value, int index) {
        if (!fields.contains(field)) {
            fields.add(field);
        }
        while (rows.size() <= index) {
            rows.add(new Object[fields.size()]);
        }
        int col = fields.indexOf(field);
        if (rows.get(index).length <= col) {
            rows.set(index, Arrays.copyOf(rows.get(index), fields.size()));
        }
        rows.get(index)[col] = value;
    }

    public int getCount() {
        return rows.size();
    }

    public List<String> getFields() {
        return fields;
    }

    public Object get(int row, int col) {
        Object[] values = rows.get(row);
        return col < values.length ? values[col] : null;
    }
}
