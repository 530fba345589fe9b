// Stand-in for the Kingdee Cosmic platform: a base-data field; it holds the referenced object and has the shadow `<name>_id`.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    private final String baseEntityId;
    private boolean mustInput;

    public BasedataProp(String name, String baseEntityId) {
        super(name, "basedata");
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
