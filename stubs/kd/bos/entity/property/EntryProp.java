// Stand-in for the Kingdee Cosmic platform: an entry (grid rows) of an entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.CollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryProp extends CollectionProperty {
    public EntryProp(String name, DynamicObjectType itemType) {
        super(name, "entry", itemType);
    }

    public String getKeyFieldId() {
        return getName();
    }
}
