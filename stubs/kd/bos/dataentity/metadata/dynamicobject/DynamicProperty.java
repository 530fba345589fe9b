// Stand-in for the Kingdee Cosmic platform: a property of a dynamic type, with the field kind of the metadata.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final String kind;
    private int ordinal;
    private DynamicObjectType parent;
    private LocaleString displayName;
    private Object defaultValue;

    public DynamicProperty(String name, String kind) {
        this.name = name;
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    public int getOrdinal() {
        return ordinal;
    }

    void setOrdinal(DynamicObjectType parent, int ordinal) {
        this.parent = parent;
        this.ordinal = ordinal;
    }

    /** text, int, long, decimal, date, boolean, combo, basedata, mulbasedata, attachment, entry, any */
    public String getKind() {
        return kind;
    }

    /** The metadata's default of the field, given to new data and new entry rows; null if none. */
    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    public LocaleString getDisplayName() {
        return displayName == null ? new LocaleString(name) : displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return name;
    }
}
