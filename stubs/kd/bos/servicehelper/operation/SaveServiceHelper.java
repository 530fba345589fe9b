// Stand-in for the Kingdee Cosmic platform: saves whole objects into the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Out;
import standin.Store;
import standin.Values;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objs) {
        Object[] pks = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            String entity = objs[i].getDataEntityType().getName();
            Store.save(entity, objs[i]);
            pks[i] = objs[i].getPkValue();
            Out.println("saved " + entity + " " + Values.show(objs[i]));
        }
        return pks;
    }
}
