// Stand-in for the Kingdee Cosmic platform: deletes the objects matching filters from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Out;
import standin.Store;

public class DeleteServiceHelper {
    public static int delete(String entityName, QFilter[] filters) {
        int count = 0;
        for (DynamicObject obj : Store.find(entityName, filters)) {
            Store.delete(entityName, obj.getPkValue());
            Out.println("deleted " + entityName + " " + (obj.containsProperty("number") ? obj.getString("number") : obj.getPkValue()));
            count++;
        }
        return count;
    }
}
