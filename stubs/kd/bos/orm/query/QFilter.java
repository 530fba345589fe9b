// Stand-in for the Kingdee Cosmic platform: a query condition on a (dotted) property, joined with and/or; the store evaluates it.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** The joined filters: each {"and"|"or", QFilter}, evaluated left to right. */
    public List<Object[]> getNests() {
        return nests;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"or", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** The property contains the text. */
    public static QFilter like(String property, String value) {
        return new QFilter(property, "like", "%" + value + "%");
    }

    /** The filter with its joined filters as JSON. */
    public String toSerializedString() {
        return JSON.toJSONString(toMap());
    }

    private Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("property", property);
        map.put("cp", cp);
        map.put("value", value);
        List<Object[]> joined = new ArrayList<>();
        for (Object[] nest : nests) {
            joined.add(new Object[] {nest[0], ((QFilter) nest[1]).toMap()});
        }
        map.put("nests", joined);
        return map;
    }

    public static QFilter fromSerializedString(String text) {
        return fromMap(JSON.parseObject(text));
    }

    private static QFilter fromMap(JSONObject map) {
        QFilter filter = new QFilter(map.getString("property"), map.getString("cp"), map.get("value"));
        for (Object nest : map.getJSONArray("nests")) {
            JSONArray pair = (JSONArray) nest;
            filter.nests.add(new Object[] {pair.getString(0), fromMap(pair.getJSONObject(1))});
        }
        return filter;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    @Override
    public String toString() {
        Object shown = value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : value;
        if (shown instanceof Collection) {
            List<String> items = new ArrayList<>();
            for (Object o : (Collection<?>) shown) {
                items.add(String.valueOf(o));
            }
            java.util.Collections.sort(items);
            shown = "(" + String.join(",", items) + ")";
        } else if (shown instanceof String) {
            shown = "'" + shown + "'";
        }
        StringBuilder sb = new StringBuilder(property + " " + cp + (cp.contains("null") ? "" : " " + shown));
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return sb.toString();
    }
}
