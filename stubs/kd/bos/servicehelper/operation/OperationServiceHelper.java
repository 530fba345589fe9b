// Stand-in for the Kingdee Cosmic platform: runs a bill operation (submit, audit, disable...) on stored records.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import standin.Out;
import standin.Store;
import standin.Values;

public class OperationServiceHelper {
    /**
     * This stub ignores option and runs no validators or operation plug-ins; the platform checks
     * each record through them before the status changes.
     */
    public static OperationResult executeOperate(String operateKey, String entityNumber, DynamicObject[] objs, OperateOption option) {
        if ("save".equals(standin.Meta.exists(entityNumber) ? standin.Meta.form(entityNumber).map("operations", operateKey) : null)) {
            OperationResult result = new OperationResult();
            for (DynamicObject obj : objs) {
                Store.save(entityNumber, obj);
                result.getSuccessPkIds().add(obj.getPkValue());
            }
            Out.println("operation " + operateKey + " " + entityNumber + " " + result.getSuccessPkIds());
            return result;
        }
        Object[] pks = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            pks[i] = objs[i].getPkValue();
        }
        return executeOperate(operateKey, entityNumber, pks, option);
    }

    public static OperationResult executeOperate(String operateKey, String entityNumber, Object[] pks, OperateOption option) {
        OperationResult result = new OperationResult();
        for (Object pk : pks) {
            DynamicObject obj = Store.get(entityNumber, pk);
            if (obj != null && apply(entityNumber, obj, operateKey, result)) {
                result.getSuccessPkIds().add(pk);
            }
        }
        return result;
    }

    /** A bill operation on a stored record (the operation service): status and enable changes, delete. */
    private static boolean apply(String entity, DynamicObject obj, String opKey, OperationResult result) {
        String field = obj.containsProperty("billstatus") ? "billstatus" : "status";
        switch (opKey) {
            case "submit":
                obj.set(field, "B");
                break;
            case "audit":
                obj.set(field, "C");
                break;
            case "unsubmit":
            case "unaudit":
                obj.set(field, "A");
                break;
            case "enable":
            case "disable":
                obj.set("enable", "enable".equals(opKey) ? "1" : "0");
                break;
            case "delete":
                Store.delete(entity, obj.getPkValue());
                Out.println("deleted " + entity + " " + Values.show(obj));
                return true;
            default:
                throw new IllegalStateException("未知的操作: " + opKey);
        }
        Store.save(entity, obj);
        Out.println("saved " + entity + " " + Values.show(obj) + " " + opKey);
        return true;
    }

}
