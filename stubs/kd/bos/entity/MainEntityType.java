// Stand-in for the Kingdee Cosmic platform: the main type of an entity, built from its metadata file.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private String displayName;

    public MainEntityType(String name) {
        super(name);
    }

    /** A base-data field's shadow `x_id` answers as a property at the field's ordinal. */
    @Override
    public kd.bos.dataentity.metadata.dynamicobject.DynamicProperty getProperty(String name) {
        kd.bos.dataentity.metadata.dynamicobject.DynamicProperty p = super.getProperty(name);
        kd.bos.dataentity.metadata.dynamicobject.DynamicProperty base = (p == null && name.endsWith("_id") ? super.getProperty(name.substring(0, name.length() - 3)) : null);
        if (base instanceof kd.bos.entity.property.BasedataProp) {
            return new kd.bos.dataentity.metadata.dynamicobject.DynamicProperty(name, "long") {
                @Override
                public int getOrdinal() {
                    return base.getOrdinal();
                }
            };
        }
        return p;
    }

    public String getAppId() {
        return "fmm";
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
