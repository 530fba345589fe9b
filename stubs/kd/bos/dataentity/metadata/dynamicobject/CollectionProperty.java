// Stand-in for the Kingdee Cosmic platform: a property holding rows (an entry, a sub-entry or a multi-base-data field).
package kd.bos.dataentity.metadata.dynamicobject;

public class CollectionProperty extends DynamicProperty {
    private final DynamicObjectType itemType;

    public CollectionProperty(String name, String kind, DynamicObjectType itemType) {
        super(name, kind);
        this.itemType = itemType;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }
}
