// Stand-in for the Kingdee Cosmic platform: flat queries over the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return Store.query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return Store.query(entityName, selectFields, filters, orderBys, -1);
    }

    public static kd.bos.algo.DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        java.util.List<kd.bos.algo.Row> rows = new java.util.ArrayList<>();
        for (DynamicObject o : query(entityName, selectFields, filters, orderBys)) {
            java.util.Map<String, Object> values = new java.util.LinkedHashMap<>();
            for (kd.bos.dataentity.metadata.dynamicobject.DynamicProperty p : o.getDynamicObjectType().getPropertyList()) {
                values.put(p.getName(), o.get(p.getName()));
            }
            rows.add(new kd.bos.algo.Row(values));
        }
        return new kd.bos.algo.DataSet(rows);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        return Store.query(entityName, selectFields, filters, orderBys, top);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = Store.query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Store.find(entityName, filters).isEmpty();
    }

}
