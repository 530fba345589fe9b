// Stand-in for the Kingdee Cosmic platform: the ORM; new data objects of a type and new ids.
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Store;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public DynamicObject newDynamicObject(DynamicObjectType type) {
        return new DynamicObject(type);
    }

    public long genLongId(DynamicObjectType type) {
        return Store.newId();
    }
}
