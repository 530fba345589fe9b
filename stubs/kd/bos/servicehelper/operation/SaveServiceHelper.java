// Stand-in for the Kingdee Cosmic platform: saves data objects to the store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objs) {
        Object[] pks = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            pks[i] = Store.save(objs[i].getDynamicObjectType().getName(), objs[i]).getPkValue();
        }
        return pks;
    }

    public static void update(DynamicObject obj) {
        Store.save(obj.getDynamicObjectType().getName(), obj);
    }
}
