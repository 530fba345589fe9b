// Stand-in for the Kingdee Cosmic platform: a multi-base-data field; rows with `pkid`, `fbasedataid`, `fbasedataid_id`.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.CollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends CollectionProperty {
    private final String baseEntityId;

    public MulBasedataProp(String name, String baseEntityId, DynamicObjectType itemType) {
        super(name, "mulbasedata", itemType);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
