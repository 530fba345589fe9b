// Stand-in for the Kingdee Cosmic platform: rows of values for some fields, to create entry rows in one go.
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

    public void addRow(Object... values) {
        rows.add(values.length < fields.size() ? Arrays.copyOf(values, fields.size()) : values);
    }

    /** A value of a field in a row; the field and the row are added when new. */
    public void set(String field, Object value, int row) {
        if (!fields.contains(field)) {
            fields.add(field);
        }
        while (rows.size() <= row) {
            rows.add(new Object[fields.size()]);
        }
        Object[] values = rows.get(row).length < fields.size() ? Arrays.copyOf(rows.get(row), fields.size()) : rows.get(row);
        values[fields.indexOf(field)] = value;
        rows.set(row, values);
    }

    public String[] getFields() {
        return fields.toArray(new String[0]);
    }

    /** The rows, each as long as the fields. */
    public List<Object[]> getRows() {
        rows.replaceAll(r -> r.length < fields.size() ? Arrays.copyOf(r, fields.size()) : r);
        return rows;
    }
}
