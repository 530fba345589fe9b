// Stand-in for the Kingdee Cosmic platform: the form data model; converts values to their field kinds and raises change and row events.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.CollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.IFormPlugin;
import standin.Out;
import standin.Store;
import standin.Values;

public class AbstractFormDataModel implements IDataModel, IListModel {
    private final MainEntityType type;
    private DynamicObject data;
    private List<IFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int initCount;
    private boolean changed;

    public AbstractFormDataModel(MainEntityType type) {
        this.type = type;
    }

    public void setPlugins(List<IFormPlugin> plugins) {
        this.plugins = plugins;
    }

    /** A new object with its defaults; bills start in status A. */
    public void createNewData() {
        DynamicObject obj = new DynamicObject(type);
        for (String status : new String[] {"billstatus", "status"}) {
            if (type.getProperty(status) != null) {
                obj.set(status, "A");
            }
        }
        setDataEntity(obj);
    }

    public void setDataEntity(DynamicObject obj) {
        data = obj;
        currentRows.clear();
        changed = false;
    }

    public void beginInit() {
        initCount++;
    }

    public void endInit() {
        initCount--;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public DynamicObject getDataEntity() {
        return data;
    }

    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    public IDataEntityProperty getProperty(String key) {
        return type.findProperty(key);
    }

    private DynamicProperty field(String key) {
        DynamicProperty p = type.findProperty(key);
        if (p == null) {
            throw new IllegalArgumentException("字段" + key + "不存在于" + type.getName());
        }
        return p;
    }

    private boolean onHeader(DynamicProperty p) {
        return p.getParent() == type;
    }

    /** The entry that holds a field, or null for a header field. */
    public String entryOf(String key) {
        DynamicProperty p = field(key);
        return onHeader(p) ? null : p.getParent().getName();
    }

    private DynamicObject target(String key, int row) {
        DynamicProperty p = field(key);
        if (onHeader(p)) {
            return data;
        }
        DynamicObjectCollection rows = getEntryEntity(p.getParent().getName());
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    public Object getValue(String key) {
        String entry = entryOf(key);
        return getValue(key, entry == null ? -1 : getEntryCurrentRowIndex(entry));
    }

    public Object getValue(String key, int row) {
        DynamicObject obj = target(key, row);
        return obj == null ? null : obj.get(key);
    }

    public void setValue(String key, Object value) {
        String entry = entryOf(key);
        setValue(key, value, entry == null ? -1 : getEntryCurrentRowIndex(entry));
    }

    public void setValue(String key, Object value, int row) {
        DynamicObject obj = target(key, row);
        if (obj == null) {
            return;
        }
        Object old = obj.get(key);
        if (field(key) instanceof CollectionProperty && value instanceof DynamicObjectCollection) {
            DynamicObjectCollection before = new DynamicObjectCollection(((CollectionProperty) field(key)).getItemType(), null);
            before.addAll(obj.getDynamicObjectCollection(key));
            old = before;
            obj.getDynamicObjectCollection(key).clear();
            obj.getDynamicObjectCollection(key).addAll((DynamicObjectCollection) value);
            value = obj.get(key);
        }
        obj.set(key, value);
        Object now = obj.get(key);
        if (same(old, now)) {
            return;
        }
        changed = true;
        if (initCount > 0) {
            return;
        }
        Out.println("  " + key + (onHeader(field(key)) ? "" : "[" + row + "]") + " = " + Values.show(now));
        PropertyChangedArgs args = new PropertyChangedArgs(field(key), new ChangeData[] {new ChangeData(row, obj, old, now)});
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.propertyChanged(args);
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof java.math.BigDecimal && b instanceof java.math.BigDecimal) {
            return ((java.math.BigDecimal) a).compareTo((java.math.BigDecimal) b) == 0;
        }
        return Objects.equals(a, b);
    }

    private CollectionProperty entryProp(String entryKey) {
        DynamicProperty p = field(entryKey);
        if (!(p instanceof CollectionProperty)) {
            throw new IllegalArgumentException(entryKey + "不是分录");
        }
        return (CollectionProperty) p;
    }

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        CollectionProperty p = entryProp(entryKey);
        DynamicObjectType owner = p.getParent();
        if (owner == type) {
            return data.getDynamicObjectCollection(entryKey);
        }
        DynamicObject parentRow = getEntryRowEntity(owner.getName(), getEntryCurrentRowIndex(owner.getName()));
        return parentRow == null ? new DynamicObjectCollection(p.getItemType(), null) : parentRow.getDynamicObjectCollection(entryKey);
    }

    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    public int getEntryCurrentRowIndex(String entryKey) {
        Integer row = currentRows.get(entryKey);
        int count = getEntryRowCount(entryKey);
        return row == null ? (count > 0 ? 0 : -1) : Math.min(row, count - 1);
    }

    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    /** Inserts a row with a pk given at once; -1 appends. Fires afterAddRow. */
    public int insertEntryRow(String entryKey, int index) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
        row.set("id", Store.newId());
        int at = index < 0 || index > rows.size() ? rows.size() : index;
        rows.add(at, row);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).containsProperty("seq")) {
                rows.get(i).set("seq", i + 1);
            }
        }
        currentRows.put(entryKey, at);
        changed = true;
        AfterAddRowEventArgs args = new AfterAddRowEventArgs(entryProp(entryKey), new int[] {at}, rows);
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.afterAddRow(args);
        }
        return at;
    }

    public int createNewEntryRow(String entryKey) {
        return insertEntryRow(entryKey, -1);
    }

    public void deleteEntryRow(String entryKey, int row) {
        BeforeDeleteRowEventArgs before = new BeforeDeleteRowEventArgs(entryProp(entryKey), new int[] {row});
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.beforeDeleteRow(before);
        }
        if (before.isCancel()) {
            return;
        }
        getEntryEntity(entryKey).remove(row);
        changed = true;
        AfterDeleteRowEventArgs after = new AfterDeleteRowEventArgs(entryProp(entryKey), new int[] {row});
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.afterDeleteRow(after);
        }
    }

    /** Deletes rows, the last first. */
    public void deleteEntryRows(String entryKey, int[] rows) {
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            deleteEntryRow(entryKey, sorted[i]);
        }
    }

    /** Appends one row per setter row: base data given by pk, sub-entries as rows. Fires afterAddRow once. */
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] added = new int[setter.getCount()];
        for (int r = 0; r < added.length; r++) {
            DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
            row.set("id", Store.newId());
            for (int c = 0; c < setter.getFields().size(); c++) {
                String f = setter.getFields().get(c);
                Object v = setter.get(r, c);
                if (row.getDynamicObjectType().getProperty(f) instanceof CollectionProperty) {
                    row.getDynamicObjectCollection(f).addAll(v == null ? new DynamicObjectCollection() : (DynamicObjectCollection) v);
                } else {
                    row.set(f, v);
                }
            }
            rows.add(row);
            Store.assignIds(row);
            row.set("seq", rows.size());
            added[r] = rows.size() - 1;
        }
        changed = true;
        AfterAddRowEventArgs args = new AfterAddRowEventArgs(entryProp(entryKey), added, rows);
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.afterAddRow(args);
        }
    }

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
    }

    public boolean isDataChanged() {
        return changed;
    }

    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }
}
