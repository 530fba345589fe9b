// Stand-in for the Kingdee Cosmic platform: the ORM's entity types (by "entity.entry.subentry" path) and new ids.
package kd.bos.orm;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.CollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Meta;
import standin.Store;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public IDataEntityType getDataEntityType(String path) {
        String[] names = path.split("\\.");
        DynamicObjectType type = Meta.entityType(names[0]);
        for (int i = 1; i < names.length; i++) {
            type = ((CollectionProperty) type.getProperty(names[i])).getItemType();
        }
        return type;
    }

    public long genLongId(String entityName) {
        return Store.newId();
    }
}
