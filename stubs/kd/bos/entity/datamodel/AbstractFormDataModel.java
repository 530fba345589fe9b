// Stand-in for the Kingdee Cosmic platform: the form data model; converts values to their field kinds and raises change and row events.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.CollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.context.RequestContext;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.TreeEntryProp;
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

    /** A new object with its defaults; bills start in status A, their main org is the user's org. */
    public void createNewData() {
        DynamicObject obj = withDefaults(new DynamicObject(type));
        String mainOrg = type instanceof BillEntityType ? ((BillEntityType) type).getMainOrg() : null;
        if (mainOrg != null && !mainOrg.isEmpty()) {
            obj.set(mainOrg, Store.get(((BasedataProp) type.getProperty(mainOrg)).getBaseEntityId(), RequestContext.get().getOrgId()));
        }
        for (String status : new String[] {"billstatus", "status"}) {
            if (type.getProperty(status) != null) {
                obj.set(status, "A");
            }
        }
        setDataEntity(obj);
    }

    /** Sets the metadata's default of each field that has one. */
    private static DynamicObject withDefaults(DynamicObject obj) {
        for (DynamicProperty p : obj.getDynamicObjectType().getPropertyList()) {
            if (p.getDefaultValue() != null) {
                obj.set(p.getName(), p.getDefaultValue());
            }
        }
        return obj;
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

    /**
     * The includeEntry argument is ignored here, and the same object is returned either way. In
     * the platform, passing true asks for the entry rows to be included in the returned data.
     */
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
        if (key.endsWith("_id") && type.findProperty(key) == null) {
            return data.get(key);
        }
        String entry = entryOf(key);
        return getValue(key, entry == null ? -1 : getEntryCurrentRowIndex(entry));
    }

    public Object getValue(String key, int row) {
        if (key.endsWith("_id") && type.findProperty(key) == null) {
            DynamicObject obj = target(key.substring(0, key.length() - 3), row);
            return obj == null ? null : obj.get(key);
        }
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
        Object now = Values.convert(field(key), value);
        if (same(old, now)) {
            return;
        }
        if (initCount == 0) {
            Object given = now instanceof DynamicObject ? ((DynamicObject) now).getPkValue() : now;
            PropertyChangedArgs before = new PropertyChangedArgs(field(key), new ChangeData[] {new ChangeData(row, obj, old, given)});
            for (IFormPlugin plugin : new ArrayList<>(plugins)) {
                plugin.beforePropertyChanged(before);
            }
        }
        obj.set(key, now);
        obj.getDataEntityState().setBizChanged(field(key).getOrdinal(), true);
        if (initCount > 0) {
            return;
        }
        Out.println("  " + key + (onHeader(field(key)) ? "" : "[" + row + "]") + " = " + Values.show(now));
        PropertyChangedArgs args = new PropertyChangedArgs(field(key), new ChangeData[] {"mltext".equals(field(key).getKind())
                ? new ChangeData(row, obj, new LocaleDynamicObjectCollection(key, (OrmLocaleValue) old), new LocaleDynamicObjectCollection(key, (OrmLocaleValue) now))
                : new ChangeData(row, obj, old, now)});
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.propertyChanged(args);
        }
    }

    public void setItemValueByID(String key, Object pk) {
        setValue(key, pk);
    }

    public void setItemValueByID(String key, Object pk, int row) {
        setValue(key, pk, row);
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

    public DynamicObject[] getEntryEntity(String entryKey, int start, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rows.subList(Math.min(start, rows.size()), Math.min(start + count, rows.size())).toArray(new DynamicObject[0]);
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
        int at = addRow(entryKey, index, true);
        fireAfterAddRow(entryKey, new int[] {at});
        return at;
    }

    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] added = new int[count];
        for (int i = 0; i < count; i++) {
            added[i] = addRow(entryKey, -1, false);
        }
        fireAfterAddRow(entryKey, added);
        return added;
    }

    private void fireAfterAddRow(String entryKey, int[] indexes) {
        RowDataEntity[] added = new RowDataEntity[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            added[i] = new RowDataEntity(indexes[i], getEntryRowEntity(entryKey, indexes[i]));
        }
        AfterAddRowEventArgs args = new AfterAddRowEventArgs(entryProp(entryKey), added);
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.afterAddRow(args);
        }
    }

    /** In a tree entry the index is the parent row: the row becomes its child, after its last descendant. */
    private int addRow(String entryKey, int index, boolean asChild) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject row = withDefaults(new DynamicObject(rows.getDynamicObjectType()));
        row.set("id", Store.newId());
        int at = index < 0 || index > rows.size() ? rows.size() : index;
        if (asChild && entryProp(entryKey) instanceof TreeEntryProp && index >= 0 && index < rows.size()) {
            Set<Object> subtree = new HashSet<>();
            subtree.add(rows.get(index).getPkValue());
            row.set("pid", rows.get(index).getPkValue());
            for (at = index + 1; at < rows.size() && subtree.contains(rows.get(at).get("pid")); at++) {
                subtree.add(rows.get(at).getPkValue());
            }
        }
        rows.add(at, row);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).containsProperty("seq")) {
                rows.get(i).set("seq", i + 1);
            }
        }
        currentRows.put(entryKey, at);
        return at;
    }

    public int createNewEntryRow(String entryKey) {
        return insertEntryRow(entryKey, -1);
    }

    /** Adds rows after a row; in a tree entry after its child rows, with its parent. */
    public int[] appendEntryRow(String entryKey, int row, int count) {
        boolean tree = entryProp(entryKey) instanceof TreeEntryProp;
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return addRows(entryKey, tree ? subtreeEnd(rows, row) : row + 1, tree ? rows.get(row).get("pid") : null, count);
    }

    /** Inserts rows before a row; in a tree entry they become the last child rows of that row. */
    public int[] batchInsertEntryRow(String entryKey, int row, int count) {
        boolean tree = entryProp(entryKey) instanceof TreeEntryProp;
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return addRows(entryKey, tree ? subtreeEnd(rows, row) : row, tree ? rows.get(row).getPkValue() : null, count);
    }

    private int[] addRows(String entryKey, int at, Object pid, int count) {
        int[] added = new int[count];
        for (int i = 0; i < count; i++) {
            added[i] = addRow(entryKey, at + i, false);
            if (pid != null) {
                getEntryEntity(entryKey).get(added[i]).set("pid", pid);
            }
            fireAfterAddRow(entryKey, new int[] {added[i]});
        }
        return added;
    }

    /** The index after a tree row and all rows below it. */
    private static int subtreeEnd(DynamicObjectCollection rows, int row) {
        java.util.Set<Object> ids = new java.util.HashSet<>();
        ids.add(rows.get(row).getPkValue());
        int end = row + 1;
        while (end < rows.size() && ids.contains(rows.get(end).get("pid"))) {
            ids.add(rows.get(end++).getPkValue());
        }
        return end;
    }

    public void deleteEntryRow(String entryKey, int row) {
        BeforeDeleteRowEventArgs before = new BeforeDeleteRowEventArgs(entryProp(entryKey), new int[] {row});
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.beforeDeleteRow(before);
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
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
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
        fireAfterAddRow(entryKey, added);
        return added;
    }

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
    }

    /** The entry collections are live: the rows are already in the data. */
    public void updateEntryCache(DynamicObjectCollection entryRows) {
    }

    /** Rows deleted, or a property of the header or a row whose biz-changed flag is still set. */
    public boolean isDataChanged() {
        return changed || bizChanged(data, false);
    }

    public void setDataChanged(boolean changed) {
        this.changed = changed;
        if (!changed) {
            bizChanged(data, true);
        }
    }

    /** Whether the object or its rows have biz-changed properties; clears the flags when asked. */
    private static boolean bizChanged(DynamicObject obj, boolean clear) {
        boolean result = obj.getDataEntityState().isBizChanged();
        if (clear && result) {
            obj.getDataEntityState().clear();
        }
        for (DynamicProperty p : obj.getDynamicObjectType().getPropertyList()) {
            if (p instanceof CollectionProperty && !"mulbasedata".equals(p.getKind())) {
                for (DynamicObject row : obj.getDynamicObjectCollection(p.getName())) {
                    result |= bizChanged(row, clear);
                }
            }
        }
        return result;
    }
}
