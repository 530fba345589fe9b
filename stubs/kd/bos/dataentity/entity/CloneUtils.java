// Stand-in for the Kingdee Cosmic platform: a deep copy of a data entity, optionally without its primary keys.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import standin.Store;

public class CloneUtils {
    private final boolean clearPrimaryKeyValue;

    /**
     * This stub ignores onlyDbProperty and copies all properties; the platform, given true, copies
     * only the properties stored in the database.
     */
    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        this.clearPrimaryKeyValue = clearPrimaryKeyValue;
    }

    public Object clone(DynamicObject dataEntity) {
        DynamicObject copy = Store.copy(dataEntity, 1);
        if (clearPrimaryKeyValue) {
            clearPk(copy);
        }
        return copy;
    }

    private static void clearPk(DynamicObject obj) {
        obj.set("id", 0L);
        for (DynamicProperty p : obj.getDynamicObjectType().getPropertyList()) {
            if (p instanceof EntryProp) {
                for (DynamicObject row : obj.getDynamicObjectCollection(p.getName())) {
                    clearPk(row);
                }
            }
        }
    }
}
