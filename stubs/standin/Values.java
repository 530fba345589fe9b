// Part of the stand-in for the Kingdee Cosmic platform: converts values to a field's kind and prints them.
package standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;

public final class Values {
    private Values() {
    }

    public static Object defaultOf(String kind) {
        switch (kind) {
            case "text":
            case "combo":
                return "";
            case "int":
                return 0;
            case "long":
                return 0L;
            case "decimal":
                return BigDecimal.ZERO;
            case "boolean":
                return Boolean.FALSE;
            case "mltext":
                return new OrmLocaleValue();
            default:
                return null;
        }
    }

    public static Object convert(DynamicProperty p, Object v) {
        String kind = p.getKind();
        switch (kind) {
            case "text":
            case "combo":
                return v == null ? "" : v.toString();
            case "int":
                return v == null || "".equals(v) ? 0 : toBigDecimal(v).intValue();
            case "long":
                return v == null || "".equals(v) ? 0L : toBigDecimal(v).longValue();
            case "decimal":
                return v == null || "".equals(v) ? BigDecimal.ZERO : toBigDecimal(v);
            case "boolean":
                return toBoolean(v);
            case "date":
                return toDate(v);
            case "datetime":
                return v == null || "".equals(v) ? null : new Date(toDate(v).getTime() / 1000 * 1000);
            case "mltext":
                return v instanceof OrmLocaleValue ? v : new OrmLocaleValue(v == null ? "" : v.toString());
            case "basedata":
                if (v instanceof DynamicObject || v == null) {
                    return v;
                }
                Object pk = key(v);
                return pk == null || Long.valueOf(0).equals(pk) ? null : Store.reference(((BasedataProp) p).getBaseEntityId(), pk);
            case "mulbasedata":
                return toMulBasedata((MulBasedataProp) p, v);
            default:
                return v;
        }
    }

    private static Object toMulBasedata(MulBasedataProp p, Object v) {
        if (v instanceof DynamicObjectCollection) {
            return v;
        }
        DynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(p.getItemType(), null);
        if (v instanceof String && !((String) v).isEmpty()) {
            v = ((String) v).split(",");
        }
        if (v instanceof Collection || v instanceof Object[]) {
            Collection<?> items = v instanceof Collection ? (Collection<?>) v : java.util.Arrays.asList((Object[]) v);
            for (Object item : items) {
                DynamicObject row = rows.addNew();
                row.set("fbasedataid", item);
            }
        }
        return rows;
    }

    /** A pk as the store keeps it: numbers as Long, others as text. */
    public static Object key(Object pk) {
        if (pk instanceof DynamicObject) {
            return key(((DynamicObject) pk).getPkValue());
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        if (pk instanceof String && ((String) pk).matches("-?\\d+")) {
            return Long.valueOf((String) pk);
        }
        return pk == null || "".equals(pk) ? null : pk;
    }

    public static BigDecimal toBigDecimal(Object v) {
        if (v == null || "".equals(v)) {
            return BigDecimal.ZERO;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof DynamicObject) {
            return toBigDecimal(((DynamicObject) v).getPkValue());
        }
        return new BigDecimal(v.toString().trim());
    }

    public static boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v != null && ("true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString()));
    }

    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        String pattern = s.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : s.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern).parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("不是日期: " + s, e);
        }
    }

    /** How the runner shows a value to the user. */
    public static String show(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof DynamicObject) {
            DynamicObject o = (DynamicObject) v;
            String number = o.containsProperty("number") ? o.getString("number") : null;
            return number == null || number.isEmpty() ? String.valueOf(o.getPkValue()) : number;
        }
        if (v instanceof DynamicObjectCollection) {
            StringBuilder sb = new StringBuilder("[");
            for (DynamicObject row : (DynamicObjectCollection) v) {
                sb.append(sb.length() > 1 ? ", " : "").append(row.containsProperty("fbasedataid") ? show(row.get("fbasedataid")) : show(row.getPkValue()));
            }
            return sb.append(']').toString();
        }
        if (v instanceof Date) {
            Date d = (Date) v;
            String full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
            return full.endsWith(" 00:00:00") ? full.substring(0, 10) : full;
        }
        if (v instanceof BigDecimal) {
            BigDecimal b = ((BigDecimal) v).stripTrailingZeros();
            return b.scale() < 0 ? b.setScale(0).toPlainString() : b.toPlainString();
        }
        return v.toString();
    }

    /** Prints data pushed to a control: maps a key a line, list items a line each, without empty values; times as dates. */
    public static void printTree(Object data, String indent) {
        Object tree = com.alibaba.fastjson.JSON.toJSON(data);
        if (tree instanceof java.util.Map) {
            for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) tree).entrySet()) {
                Object v = compact(String.valueOf(e.getKey()), e.getValue());
                if (v == null) {
                    continue;
                }
                boolean nested = v instanceof java.util.Map && ((java.util.Map<?, ?>) v).values().stream().anyMatch(i -> i instanceof java.util.Map || i instanceof Collection);
                if (nested || v instanceof Collection && ((Collection<?>) v).stream().anyMatch(i -> i instanceof java.util.Map)) {
                    Out.println(indent + e.getKey() + ":");
                    printTree(v, indent + "  ");
                } else {
                    Out.println(indent + e.getKey() + ": " + text(v));
                }
            }
        } else if (tree instanceof Collection) {
            for (Object item : (Collection<?>) tree) {
                Out.println(indent + "- " + text(compact("", item)));
            }
        } else {
            Out.println(indent + tree);
        }
    }

    private static String text(Object v) {
        return v instanceof String ? (String) v : com.alibaba.fastjson.JSON.toJSONString(v).replace("\"", "");
    }

    /** Drops null, false, zero, empty texts and empty collections; epoch times under a date-like key become dates. */
    private static Object compact(String key, Object v) {
        if (v == null || Boolean.FALSE.equals(v) || "".equals(v) || v instanceof Number && ((Number) v).doubleValue() == 0) {
            return null;
        }
        if (v instanceof java.util.Map) {
            java.util.Map<String, Object> out = new java.util.LinkedHashMap<>();
            for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) v).entrySet()) {
                Object c = compact(String.valueOf(e.getKey()), e.getValue());
                if (c != null) {
                    out.put(String.valueOf(e.getKey()), c);
                }
            }
            return out.isEmpty() ? null : out;
        }
        if (v instanceof Collection) {
            java.util.List<Object> out = new java.util.ArrayList<>();
            for (Object item : (Collection<?>) v) {
                Object c = compact(key, item);
                if (c != null) {
                    out.add(c);
                }
            }
            return out.isEmpty() ? null : out;
        }
        if (v instanceof Long && (Long) v > 100_000_000_000L && key.matches("(?i).*(date|time|start|end).*")) {
            String full = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((Long) v));
            return full.endsWith(" 00:00") ? full.substring(0, 10) : full;
        }
        return v;
    }
}
