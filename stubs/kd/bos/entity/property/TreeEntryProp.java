// Stand-in for the Kingdee Cosmic platform: a tree entry, whose rows point at their parent row by `pid`.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class TreeEntryProp extends EntryProp {
    public TreeEntryProp(String name, DynamicObjectType itemType) {
        super(name, itemType);
    }
}
