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

    /** The type of an entity, or of a property's rows for a path "entity.entry.field". */
    public kd.bos.dataentity.metadata.IDataEntityType getDataEntityType(String path) {
        String[] parts = path.split("\\.");
        DynamicObjectType type = standin.Meta.entityType(parts[0]);
        return parts.length == 1 ? type : ((kd.bos.dataentity.metadata.dynamicobject.CollectionProperty) type.findProperty(parts[parts.length - 1])).getItemType();
    }

    public long genLongId(DynamicObjectType type) {
        return Store.newId();
    }

    public long genLongId(String entityName) {
        return Store.newId();
    }
}
