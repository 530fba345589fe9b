// Stand-in for the Kingdee Cosmic platform: the save operation on objects, into the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import standin.Out;
import standin.Store;
import standin.Values;

public class SaveServiceHelper {
    /**
     * Only stores here: option is ignored and no validators or save plug-ins run, unlike the
     * platform's save operation.
     */
    public static OperationResult saveOperate(String entityName, DynamicObject[] objs, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject obj : objs) {
            Store.save(entityName, obj);
            result.getSuccessPkIds().add(obj.getPkValue());
            Out.println("saved " + entityName + " " + obj.getPkValue());
        }
        return result;
    }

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

    public static void update(DynamicObject obj) {
        Store.save(obj.getDynamicObjectType().getName(), obj);
    }

    public static void update(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            String entity = obj.getDataEntityType().getName();
            Store.save(entity, obj);
            Out.println("updated " + entity + " " + Values.show(obj));
        }
    }
}
