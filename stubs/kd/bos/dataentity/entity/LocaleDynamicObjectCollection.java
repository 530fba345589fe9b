// Stand-in for the Kingdee Cosmic platform: the language rows (localeid and text) of a multi-language field.
package kd.bos.dataentity.entity;

import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
    public LocaleDynamicObjectCollection(String fieldName, OrmLocaleValue value) {
        super(type(fieldName), null);
        for (Map.Entry<String, String> e : value.entrySet()) {
            DynamicObject row = addNew();
            row.set("localeid", e.getKey());
            row.set(fieldName, e.getValue());
        }
    }

    private static DynamicObjectType type(String fieldName) {
        DynamicObjectType type = new DynamicObjectType(fieldName);
        type.addProperty(new DynamicProperty("localeid", "text"));
        type.addProperty(new DynamicProperty(fieldName, "text"));
        return type;
    }

    public kd.bos.dataentity.metadata.IDataEntityProperty getLocaleIdProperty() {
        return getDynamicObjectType().getProperty("localeid");
    }
}
