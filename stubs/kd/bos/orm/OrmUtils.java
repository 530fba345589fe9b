// Stand-in for the Kingdee Cosmic platform: a deep copy of an object, optionally without its and its rows' ids.
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class OrmUtils {
    public static Object clone(DynamicObject dataEntity, boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        DynamicObject copy = Store.copy(dataEntity, 0);
        if (clearPrimaryKeyValue) {
            Store.clearIds(copy);
        }
        return copy;
    }
}
