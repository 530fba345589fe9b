// Stand-in for the Kingdee Cosmic platform: a read-only set of rows from a query.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private int next;

    private final List<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    public boolean hasNext() {
        return next < rows.size();
    }

    public Row next() {
        return rows.get(next++);
    }

    public void close() {
    }
}
