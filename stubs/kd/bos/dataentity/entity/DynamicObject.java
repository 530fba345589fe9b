// Stand-in for the Kingdee Cosmic platform: a data entity whose properties come from its DynamicObjectType.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.CollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import standin.Values;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject(IDataEntityType type) {
        this.type = (DynamicObjectType) type;
        for (DynamicProperty p : this.type.getPropertyList()) {
            values.put(p.getName(), p instanceof CollectionProperty
                    ? "mulbasedata".equals(p.getKind()) ? new MulBasedataDynamicObjectCollection(((CollectionProperty) p).getItemType(), this)
                    : new DynamicObjectCollection(((CollectionProperty) p).getItemType(), this)
                    : Values.defaultOf(p.getKind()));
        }
    }

    /** No events are raised on a data object itself, so init mode has nothing to hold back. */
    public void beginInit() {
    }

    public void endInit() {
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public IDataEntityType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || shadowOf(name) != null;
    }

    private BasedataProp shadowOf(String name) {
        if (name.endsWith("_id")) {
            DynamicProperty p = type.getProperty(name.substring(0, name.length() - 3));
            if (p instanceof BasedataProp) {
                return (BasedataProp) p;
            }
        }
        return null;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        BasedataProp shadow = shadowOf(name);
        if (shadow != null) {
            DynamicObject ref = (DynamicObject) values.get(shadow.getName());
            return ref == null ? Values.defaultOf("long") : ref.getPkValue();
        }
        throw new IllegalArgumentException("属性" + name + "不存在于" + type.getName());
    }

    public Object get(int ordinal) {
        return values.get(type.getPropertyList().get(ordinal).getName());
    }

    public void set(String name, Object value) {
        BasedataProp shadow = shadowOf(name);
        if (shadow != null && !values.containsKey(name)) {
            values.put(shadow.getName(), Values.convert(shadow, value));
            dataEntityState.recordSet(shadow.getName());
            return;
        }
        DynamicProperty p = type.getProperty(name);
        if (p == null) {
            throw new IllegalArgumentException("属性" + name + "不存在于" + type.getName());
        }
        values.put(name, Values.convert(p, value));
        dataEntityState.recordSet(name);
    }

    public Object getPkValue() {
        return values.containsKey("id") ? values.get("id") : null;
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public String getString(int ordinal) {
        Object v = get(ordinal);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        return Values.toBigDecimal(get(name)).longValue();
    }

    public int getInt(String name) {
        return Values.toBigDecimal(get(name)).intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null ? BigDecimal.ZERO : Values.toBigDecimal(v);
    }

    public boolean getBoolean(String name) {
        return Values.toBoolean(get(name));
    }

    public Date getDate(String name) {
        return (Date) Values.convert(new DynamicProperty(name, "date"), get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
