// Part of the stand-in for the Kingdee Cosmic platform: the in-memory database of entity records, with QFilter evaluation and flat queries.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.CollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final int DEPTH = 3;
    private static final Map<String, LinkedHashMap<Object, DynamicObject>> DATA = new HashMap<>();
    private static final Map<String, String> ENTITIES = new HashMap<>();
    private static long nextId = 1_000_001L;
    private static Connection sql;

    private Store() {
    }

    /** Empties the store and loads the preset data shipped in resources/data. */
    public static void reset() {
        DATA.clear();
        nextId = 900_000_001L;
        try {
            if (sql != null) {
                sql.createStatement().execute("DROP ALL OBJECTS");
            }
            URL dir = Store.class.getResource("/data");
            if (dir != null && "file".equals(dir.getProtocol())) {
                File[] files = new File(dir.toURI()).listFiles((d, n) -> n.endsWith(".json"));
                Arrays.sort(files);
                for (File f : files) {
                    loadJson(Files.readString(f.toPath()));
                }
            }
            nextId = 1_000_001L;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void loadFile(String path) throws IOException {
        File f = new File(path);
        if (f.exists()) {
            loadJson(Files.readString(f.toPath()));
            return;
        }
        try (InputStream in = Store.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path)) {
            if (in == null) {
                throw new IOException("没有数据文件: " + path);
            }
            loadJson(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static void loadJson(String text) {
        JSONObject json = JSON.parseObject(text);
        for (String entity : json.keySet()) {
            if ("$sql".equals(entity)) {
                for (Object stmt : json.getJSONArray(entity)) {
                    execute(stmt.toString());
                }
                continue;
            }
            for (Object rec : json.getJSONArray(entity)) {
                DynamicObject obj = fromJson(Meta.entityType(entity), (JSONObject) rec);
                save(entity, obj);
            }
        }
    }

    public static DynamicObject fromJson(DynamicObjectType type, JSONObject rec) {
        DynamicObject obj = new DynamicObject(type);
        for (String key : rec.keySet()) {
            Object v = rec.get(key);
            DynamicProperty p = type.getProperty(key);
            if (p instanceof CollectionProperty && !"mulbasedata".equals(p.getKind())) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(key);
                for (Object row : (JSONArray) v) {
                    rows.add(fromJson(((CollectionProperty) p).getItemType(), (JSONObject) row));
                }
            } else if (p instanceof BasedataProp && v != null && !(v instanceof JSONObject)) {
                obj.set(key, stub(((BasedataProp) p).getBaseEntityId(), v));
            } else {
                obj.set(key, v instanceof JSONArray ? ((JSONArray) v).toArray() : v);
            }
        }
        return obj;
    }

    public static Connection sql() {
        try {
            if (sql == null) {
                sql = DriverManager.getConnection("jdbc:h2:mem:cosmic;DB_CLOSE_DELAY=-1;MODE=MSSQLServer");
            }
            return sql;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void execute(String stmt) {
        try (Statement st = sql().createStatement()) {
            st.execute(stmt);
        } catch (SQLException e) {
            throw new IllegalStateException(stmt, e);
        }
    }

    public static long newId() {
        return nextId++;
    }

    private static DynamicObject stub(String entity, Object pk) {
        DynamicObject ref = new DynamicObject(Meta.entityType(entity));
        ref.set("id", pk);
        return ref;
    }

    /** A base-data value for a pk: the stored object with its references resolved, or a bare reference. */
    public static DynamicObject reference(String entity, Object pk) {
        DynamicObject raw = table(entity).get(Values.key(pk));
        return raw == null ? stub(entity, pk) : copy(raw, DEPTH);
    }

    /** A form's records are those of the entity it shows (a layout form names its entity). */
    private static LinkedHashMap<Object, DynamicObject> table(String entity) {
        String name = ENTITIES.computeIfAbsent(entity, e -> Meta.exists(e) ? Meta.form(e).entity() : e);
        return DATA.computeIfAbsent(name, e -> new LinkedHashMap<>());
    }

    /** A deep copy; with depth > 0, base-data references are replaced by the stored objects. */
    public static DynamicObject copy(DynamicObject src, int depth) {
        DynamicObject dst = new DynamicObject(src.getDynamicObjectType());
        for (DynamicProperty p : src.getDynamicObjectType().getPropertyList()) {
            Object v = src.get(p.getName());
            if (p instanceof CollectionProperty) {
                DynamicObjectCollection rows = dst.getDynamicObjectCollection(p.getName());
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(copy(row, depth));
                }
            } else if (p instanceof BasedataProp && v != null) {
                DynamicObject ref = (DynamicObject) v;
                String entity = ((BasedataProp) p).getBaseEntityId();
                DynamicObject raw = depth > 0 ? table(entity).get(Values.key(ref.getPkValue())) : null;
                dst.set(p.getName(), raw != null ? copy(raw, depth - 1) : depth > 0 ? copy(ref, depth - 1) : stub(entity, ref.getPkValue()));
            } else {
                dst.set(p.getName(), v);
            }
        }
        return dst;
    }

    /** A copy to be saved as a new object: no ids, status A. */
    public static DynamicObject copyAsNew(DynamicObject src) {
        DynamicObject dst = copy(src, DEPTH);
        clearIds(dst);
        for (String status : new String[] {"billstatus", "status"}) {
            if (dst.getDynamicObjectType().getProperty(status) != null) {
                dst.set(status, "A");
            }
        }
        return dst;
    }

    public static void clearIds(DynamicObject obj) {
        obj.set("id", 0L);
        for (DynamicProperty p : obj.getDynamicObjectType().getPropertyList()) {
            if (p instanceof CollectionProperty && !"mulbasedata".equals(p.getKind())) {
                for (DynamicObject row : obj.getDynamicObjectCollection(p.getName())) {
                    clearIds(row);
                }
            }
        }
    }

    /** Gives ids to the object and its rows where they have none, and keeps a copy; of an object read from the
     *  store, the fields not set since the read keep their stored values. */
    public static DynamicObject save(String entity, DynamicObject obj) {
        assignIds(obj);
        DynamicObject stored = table(entity).get(Values.key(obj.getPkValue()));
        DynamicObject kept = copy(obj, 0);
        for (DynamicProperty p : obj.getDynamicObjectType().getPropertyList()) {
            if (stored != null && !(p instanceof CollectionProperty) && obj.getDataEntityState().isUnchangedSinceRead(p.getName())) {
                kept.set(p.getName(), stored.get(p.getName()));
            }
        }
        table(entity).put(Values.key(obj.getPkValue()), kept);
        return obj;
    }

    public static void assignIds(DynamicObject obj) {
        if (obj.getDynamicObjectType().getProperty("id") != null && Values.toBigDecimal(obj.getPkValue()).signum() == 0) {
            obj.set("id", newId());
        }
        for (DynamicProperty p : obj.getDynamicObjectType().getPropertyList()) {
            if (p instanceof CollectionProperty && !"mulbasedata".equals(p.getKind())) {
                int seq = 1;
                for (DynamicObject row : obj.getDynamicObjectCollection(p.getName())) {
                    assignIds(row);
                    if (row.getDynamicObjectType().getProperty("seq") != null) {
                        row.set("seq", seq++);
                    }
                }
            }
        }
    }

    public static boolean delete(String entity, Object pk) {
        return table(entity).remove(Values.key(pk)) != null;
    }

    public static DynamicObject get(String entity, Object pk) {
        DynamicObject raw = table(entity).get(Values.key(pk));
        return raw == null ? null : read(raw);
    }

    private static DynamicObject read(DynamicObject raw) {
        DynamicObject obj = copy(raw, DEPTH);
        obj.getDataEntityState().markRead();
        return obj;
    }

    /** The stored objects of an entity that match every filter, resolved. */
    public static List<DynamicObject> find(String entity, QFilter... filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject raw : new ArrayList<>(table(entity).values())) {
            DynamicObject obj = read(raw);
            if (matches(obj, filters, new HashMap<>())) {
                result.add(obj);
            }
        }
        return result;
    }

    public static boolean matches(DynamicObject obj, QFilter[] filters, Map<String, DynamicObject> rows) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !matches(obj, f, rows)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean matches(DynamicObject obj, QFilter f, Map<String, DynamicObject> rows) {
        boolean result = test(values(obj, f.getProperty(), rows), f.getCP(), f.getValue());
        for (Object[] nest : f.getNests()) {
            boolean next = matches(obj, (QFilter) nest[1], rows);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    /** The leaf values of a dotted path; rows of an entry named in `rows` are taken alone. */
    public static List<Object> values(DynamicObject obj, String path, Map<String, DynamicObject> rows) {
        List<Object> current = new ArrayList<>();
        current.add(obj);
        for (String part : path.trim().split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object cur : current) {
                if (!(cur instanceof DynamicObject)) {
                    next.add(null);
                    continue;
                }
                Object v = ((DynamicObject) cur).get(part);
                if (v instanceof DynamicObjectCollection) {
                    if (rows.containsKey(part)) {
                        next.add(rows.get(part));
                    } else {
                        next.addAll((DynamicObjectCollection) v);
                    }
                } else {
                    next.add(v);
                }
            }
            current = next;
        }
        List<Object> leaves = new ArrayList<>();
        for (Object v : current) {
            leaves.add(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
        }
        return leaves;
    }

    private static boolean test(List<Object> leaves, String cp, Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        for (Object leaf : leaves) {
            if (test(leaf, cp, value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean test(Object leaf, String cp, Object value) {
        switch (cp) {
            case "=":
                return same(leaf, value);
            case "!=":
            case "<>":
                return !same(leaf, value);
            case ">":
                return compare(leaf, value) > 0;
            case ">=":
                return compare(leaf, value) >= 0;
            case "<":
                return compare(leaf, value) < 0;
            case "<=":
                return compare(leaf, value) <= 0;
            case "in":
                return in(leaf, value);
            case "not in":
                return !in(leaf, value);
            case "like":
                // Only % and _ become regex wildcards here, so any other regex character in the
                // pattern (such as . or +) keeps its regex meaning and a bad one throws, unlike
                // SQL LIKE, where such characters match themselves; like SQL LIKE, the pattern
                // must match the whole value.
                return leaf != null && leaf.toString().matches(value.toString().replace("%", ".*").replace("_", "."));
            case "is null":
                // Also true for an empty string and for Long 0, unlike SQL IS NULL, which holds
                // only for NULL; is not null below is the exact negation.
                return leaf == null || "".equals(leaf) || Long.valueOf(0).equals(leaf);
            case "is not null":
                return !(leaf == null || "".equals(leaf) || Long.valueOf(0).equals(leaf));
            default:
                throw new IllegalArgumentException("不支持的比较符: " + cp);
        }
    }

    private static boolean in(Object leaf, Object value) {
        Collection<?> items = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value)
                : value instanceof long[] ? Arrays.stream((long[]) value).boxed().toList() : List.of(value);
        for (Object item : items) {
            if (same(leaf, item instanceof DynamicObject ? ((DynamicObject) item).getPkValue() : item)) {
                return true;
            }
        }
        return false;
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            // Null counts as equal to null, to an empty string and to a numeric zero, so = and in
            // can match a missing value, and != or <> against such a value fails; in SQL any
            // comparison with NULL is unknown and matches no row.
            return a == b || "".equals(a) || "".equals(b) || emptyRef(a) || emptyRef(b);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Values.toBoolean(a) == Values.toBoolean(b);
        }
        return compare(a, b) == 0;
    }

    /** An empty base-data reference is stored as pk 0, so it equals 0. */
    private static boolean emptyRef(Object v) {
        return v instanceof Number && ((Number) v).longValue() == 0L;
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            return Values.toDate(a).compareTo(Values.toDate(b));
        }
        if (numeric(a) && numeric(b)) {
            return Values.toBigDecimal(a).compareTo(Values.toBigDecimal(b));
        }
        // Values that are neither dates nor both numeric compare by String.compareTo, which is
        // case-sensitive and orders by character code, rather than by a database collation.
        return a.toString().compareTo(b.toString());
    }

    private static boolean numeric(Object v) {
        return v instanceof Number || (v instanceof String && ((String) v).matches("-?\\d+(\\.\\d+)?"));
    }

    /** Flat rows of "a, b.c, entry.d as x": one row per entry row when an entry field is selected. */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        DynamicObjectType main = Meta.entityType(entity);
        List<String[]> columns = new ArrayList<>();
        String entry = null;
        for (String item : selectFields.split(",")) {
            String[] words = item.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            String alias = words.length >= 3 ? words[2] : words.length == 2 ? words[1] : words[0];
            columns.add(new String[] {words[0], alias});
            String first = words[0].split("\\.")[0];
            if (entry == null && main.getProperty(first) instanceof CollectionProperty
                    && !"mulbasedata".equals(main.getProperty(first).getKind())) {
                entry = first;
            }
        }
        for (String item : orderBy == null ? new String[0] : orderBy.split(",")) {
            String field = item.trim().split("\\s+")[0];
            // An order-by field that is not selected is added as an extra column, so each result
            // row also carries it, whereas an SQL ORDER BY column that is not selected does not
            // appear in the result.
            if (!field.isEmpty() && columns.stream().noneMatch(c -> c[1].equals(field))) {
                columns.add(new String[] {field, field});
            }
        }
        DynamicObjectType rowType = new DynamicObjectType(entity);
        for (String[] c : columns) {
            rowType.addProperty(new DynamicProperty(c[1], "any"));
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        for (DynamicObject raw : new ArrayList<>(table(entity).values())) {
            DynamicObject obj = copy(raw, DEPTH);
            List<Map<String, DynamicObject>> contexts = new ArrayList<>();
            if (entry == null) {
                contexts.add(new HashMap<>());
            } else {
                for (DynamicObject row : obj.getDynamicObjectCollection(entry)) {
                    Map<String, DynamicObject> ctx = new HashMap<>();
                    ctx.put(entry, row);
                    contexts.add(ctx);
                }
            }
            for (Map<String, DynamicObject> ctx : contexts) {
                if (!matches(obj, filters, ctx)) {
                    continue;
                }
                DynamicObject out = new DynamicObject(rowType);
                for (String[] c : columns) {
                    List<Object> v = values(obj, c[0], ctx);
                    out.set(c[1], v.isEmpty() ? null : v.get(0));
                }
                result.add(out);
            }
        }
        sort(result, orderBy);
        while (top > 0 && result.size() > top) {
            result.remove(result.size() - 1);
        }
        return result;
    }

    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String item : orderBy.split(",")) {
            String[] words = item.trim().split("\\s+");
            Comparator<DynamicObject> c = (x, y) -> compare(x.get(words[0]), y.get(words[0]));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                c = c.reversed();
            }
            order = order == null ? c : order.thenComparing(c);
        }
        rows.sort(order);
    }

}
