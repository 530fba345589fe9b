// Stand-in for the Kingdee Cosmic platform: an entry inside an entry's rows.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class SubEntryProp extends EntryProp {
    public SubEntryProp(String name, DynamicObjectType itemType) {
        super(name, itemType);
    }
}
