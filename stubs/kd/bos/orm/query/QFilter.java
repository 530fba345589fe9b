// Stand-in for the Kingdee Cosmic platform: a query condition on a (dotted) property, joined with and/or; the store evaluates it.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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

    /** A text form of the filter (with its joined filters) that fromSerializedString reads back. */
    public String toSerializedString() {
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject(true);
        json.put("p", property);
        json.put("c", cp);
        json.put("v", value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : value);
        com.alibaba.fastjson.JSONArray joined = new com.alibaba.fastjson.JSONArray();
        for (Object[] nest : nests) {
            joined.add(new Object[] {nest[0], ((QFilter) nest[1]).toSerializedString()});
        }
        json.put("n", joined);
        return json.toJSONString();
    }

    public static QFilter fromSerializedString(String text) {
        com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(text);
        QFilter filter = new QFilter(json.getString("p"), json.getString("c"), json.get("v"));
        for (Object o : json.getJSONArray("n")) {
            com.alibaba.fastjson.JSONArray nest = (com.alibaba.fastjson.JSONArray) o;
            filter.nests.add(new Object[] {nest.getString(0), fromSerializedString(nest.getString(1))});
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
