// Stand-in for the Kingdee Cosmic platform: an attachment field, multi-base data of bd_attachment.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class AttachmentProp extends MulBasedataProp {
    public AttachmentProp(String name, DynamicObjectType itemType) {
        super(name, "bd_attachment", itemType);
    }
}
