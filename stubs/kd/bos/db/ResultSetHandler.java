// Stand-in for the Kingdee Cosmic platform: reads a JDBC result set into a value.
package kd.bos.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetHandler<T> {
    T handle(ResultSet rs) throws SQLException;
}
