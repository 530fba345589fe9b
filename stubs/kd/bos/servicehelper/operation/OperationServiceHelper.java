// Stand-in for the Kingdee Cosmic platform: runs an entity's operation (its kind from the metadata) on objects in the store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import standin.Meta;
import standin.Out;
import standin.Store;
import standin.Values;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        String kind = Meta.form(entityNumber).map("operations", operationKey);
        OperationResult result = new OperationResult();
        for (DynamicObject obj : dataEntities) {
            if ("delete".equals(kind)) {
                Store.delete(entityNumber, obj.getPkValue());
            } else if ("save".equals(kind)) {
                Store.save(entityNumber, obj);
            } else {
                throw new IllegalStateException("未知的操作: " + entityNumber + " " + operationKey);
            }
            result.getSuccessPkIds().add(obj.getPkValue());
        }
        Out.println("operation " + operationKey + " " + entityNumber + " " + result.getSuccessPkIds());
        return result;
    }
}
