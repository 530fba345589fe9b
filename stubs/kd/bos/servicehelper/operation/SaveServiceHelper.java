// Stand-in for the Kingdee Cosmic platform: the save operation on objects, into the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import standin.Out;
import standin.Store;

public class SaveServiceHelper {
    public static OperationResult saveOperate(String entityName, DynamicObject[] objs, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject obj : objs) {
            Store.save(entityName, obj);
            result.getSuccessPkIds().add(obj.getPkValue());
            Out.println("saved " + entityName + " " + obj.getPkValue());
        }
        return result;
    }
}
