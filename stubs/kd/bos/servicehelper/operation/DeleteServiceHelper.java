// Stand-in for the Kingdee Cosmic platform: deletes the stored objects of an entity that match the filters.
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
            count++;
        }
        Out.println("deleted " + entityName + " " + count);
        return count;
    }
}
