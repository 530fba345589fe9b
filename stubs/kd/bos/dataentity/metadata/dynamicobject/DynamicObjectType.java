// Stand-in for the Kingdee Cosmic platform: a dynamic entity type built from the metadata (or from a query's columns).
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();
    private DynamicObjectType parent;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addProperty(DynamicProperty property) {
        property.setOrdinal(this, properties.size());
        properties.put(property.getName(), property);
    }

    public DynamicProperty getProperty(String name) {
        return properties.get(name);
    }

    public kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection getProperties() {
        return new kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection(properties.values());
    }

    public List<DynamicProperty> getPropertyList() {
        return new ArrayList<>(properties.values());
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    /** Finds a field here or in any entry below, as the form model addresses fields by their key alone. */
    public DynamicProperty findProperty(String key) {
        DynamicProperty p = properties.get(key);
        if (p != null) {
            return p;
        }
        for (DynamicProperty prop : properties.values()) {
            if (prop instanceof CollectionProperty) {
                DynamicProperty found = ((CollectionProperty) prop).getItemType().findProperty(key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public boolean isEntry() {
        return parent != null;
    }
}
