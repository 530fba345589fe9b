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

    /** The type of an entity or of an entry below it: "entity.entry". */
    public kd.bos.dataentity.metadata.IDataEntityType getDataEntityType(String path) {
        String[] names = path.split("\\.");
        DynamicObjectType type = standin.Meta.entityType(names[0]);
        for (int i = 1; i < names.length; i++) {
            type = ((kd.bos.dataentity.metadata.dynamicobject.CollectionProperty) type.getProperty(names[i])).getItemType();
        }
        return type;
    }

    public long genLongId(String entityName) {
        return Store.newId();
    }
}
