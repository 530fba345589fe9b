// Stand-in for the Kingdee Cosmic platform: the rows of a multi-language text, one per locale.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
    public LocaleDynamicObjectCollection(DynamicObjectType type, Object parent) {
        super(type, parent);
    }

    public IDataEntityProperty getLocaleIdProperty() {
        return getDynamicObjectType().getProperty("localeid");
    }
}
