// Stand-in for the Kingdee Cosmic platform: the main type of an entity, built from its metadata file.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private String displayName;

    public MainEntityType(String name) {
        super(name);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
