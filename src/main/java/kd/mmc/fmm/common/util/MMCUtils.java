/*
 * Provides null-tolerant readers that pull values out of form models, data packets and maps and
 * turn them into strings, packets, numbers or booleans. The file also holds emptiness checks and a
 * form-parameter builder. Most readers return null, 0 or false rather than throwing when the
 * source, key or value is absent. getDynamicObjectData is the shared step the packet readers go
 * through: it returns null when the packet lacks the property instead of asking the packet for it.
 * The BigDecimal and Integer readers are the exception, because they parse text and throw when it
 * doesn't parse.
 */
package kd.mmc.fmm.common.util;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import java.util.Set;
import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * 制造通用工具：空值安全地读取模型、数据包与映射中的值
 */
public class MMCUtils {
    /** 供应链库路由（工艺路线等表） */
    public static DBRoute scmDBRoute = DBRoute.of("scm");

    public static boolean isEmptyList(java.util.Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmptyString(String str) {
        // Whitespace-only text counts as empty, so "  " gives true.
        return str == null || str.trim().isEmpty();
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static String getDataModelStringData(IDataModel model, String key) {
        // A null model reads as an absent value, giving null instead of NullPointerException.
        Object value = (model == null ? null : model.getValue(key));
        return (value == null ? null : value.toString());
    }

    public static String getDataModelStringData(IDataModel model, String key, int rowIndex) {
        Object value = (model == null ? null : model.getValue(key, rowIndex));
        return (value == null ? null : value.toString());
    }

    public static DynamicObject getDataModelDynamicObjectData(IDataModel model, String key) {
        Object value = (model == null ? null : model.getValue(key));
        // A value of any other type, such as a plain string or id, gives null rather than
        // ClassCastException.
        return (value instanceof DynamicObject ? (DynamicObject) value : null);
    }

    public static DynamicObject getDataModelDynamicObjectData(IDataModel model, String key, int rowIndex) {
        Object value = (model == null ? null : model.getValue(key, rowIndex));
        return (value instanceof DynamicObject ? (DynamicObject) value : null);
    }

    public static int getDataModelIntegerData(IDataModel model, String key) {
        Object value = (model == null ? null : model.getValue(key));
        // A null or non-numeric value gives 0, so a stored 0 and a missing value look the same. A
        // Long or decimal value is cut to int by intValue.
        return (value instanceof Number ? ((Number) value).intValue() : 0);
    }

    public static Object getDynamicObjectData(DynamicObject obj, String key) {
        // The containsProperty check makes a property that the packet's type doesn't define read
        // as null.
        return (obj == null || !obj.containsProperty(key) ? null : obj.get(key));
    }

    public static DynamicObject getDynamicObjectDynamicObjectData(DynamicObject obj, String key) {
        Object value = getDynamicObjectData(obj, key);
        return (value instanceof DynamicObject ? (DynamicObject) value : null);
    }

    public static Long getDynamicObjectPK(DynamicObject obj) {
        Object pk = (obj == null ? null : obj.getPkValue());
        // A null packet, or a primary key that isn't a Number (such as a string id), gives 0L.
        return (pk instanceof Number ? ((Number) pk).longValue() : 0L);
    }

    public static String getDynamicObjectStringData(DynamicObject obj, String key) {
        Object value = getDynamicObjectData(obj, key);
        // A reference-valued property yields the referenced packet's primary key. For example, a
        // material reference whose key is 21 gives "21", not the packet's text.
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return (value == null ? null : value.toString());
    }

    public static String getDynamicObjectStringData(DynamicObject obj, String key, String defaultValue) {
        String value = getDynamicObjectStringData(obj, key);
        return (value == null ? defaultValue : value);
    }

    public static boolean getDynamicObjectBooleanData(DynamicObject obj, String key) {
        Object value = getDynamicObjectData(obj, key);
        // Accepts a real Boolean, or any other value whose text is "true" in any case. So "TRUE"
        // gives true, while 1, "yes" and null give false.
        return (value instanceof Boolean ? (Boolean) value : value != null && "true".equalsIgnoreCase(value.toString()));
    }

    public static String getMapStringData(Map<?, ?> map, String key) {
        Object value = (map == null ? null : map.get(key));
        return (value == null ? null : value.toString());
    }

    /** 行号集合转为数组 */
    public static int[] SetToInt(java.util.Set<Integer> set) {
        // A null set gives an empty array. Values are copied in the set's iteration order, so a
        // HashSet gives no sorted order.
        int[] result = new int[set == null ? 0 : set.size()];
        int i = 0;
        for (Integer value : (set == null ? java.util.Collections.<Integer>emptySet() : set)) {
            result[i++] = value;
        }
        return result;
    }

    public static FormShowParameter createFormShowParameter(String formId, ShowType showType, Map<String, Object> customParams,
            CloseCallBack closeCallBack) {
        // A blank form id returns null instead of a parameter, so callers must check for null
        // before showing the form.
        if (isEmptyString(formId)) {
            return null;
        }
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(formId);
        fsp.getOpenStyle().setShowType(showType);
        // Null custom params leave the parameter's own params in place rather than replacing them.
        if (customParams != null) {
            fsp.setCustomParams(customParams);
        }
        fsp.setCloseCallBack(closeCallBack);
        return fsp;
    }


    public static boolean isEmptySet(Set<?> set) {
        return set == null || set.isEmpty();
    }


    public static BigDecimal getDynamicObjectBigDecimalData(DynamicObject obj, String prop, BigDecimal defaultValue) {
        Object value = getDynamicObjectData(obj, prop);
        // Only null falls back to the default. The value's text is parsed, so "12.50" gives 12.50
        // and non-numeric text throws NumberFormatException.
        return value == null ? defaultValue : new BigDecimal(value.toString());
    }


    public static Integer getDynamicObjectIntegerData(DynamicObject obj, String prop) {
        Object value = getDynamicObjectData(obj, prop);
        // Parses the value's text as a whole integer, so "3" gives 3 while "3.0" or "abc" throws
        // NumberFormatException. A missing value gives null, not 0.
        return value == null ? null : Integer.valueOf(value.toString());
    }


    /**
     * 多语言字段值转为LocaleString，非多语言值时为null
     */
    public static LocaleString OrmLocaleValueToLocaleString(Object value) {
        if (value instanceof LocaleString) {
            return (LocaleString) value;
        }
        // A plain String is wrapped as a LocaleString. Any other type, including null, gives null.
        return value instanceof String ? new LocaleString((String) value) : null;
    }


    /**
     * 多语言分录（每语言一行）转为LocaleString，非此类值时为null
     */
    public static LocaleString LocaleDynamicObjectCollectionToLocaleString(Object value, String prop) {
        // A value that isn't a collection gives null, but an empty collection gives an empty
        // LocaleString.
        if (!(value instanceof DynamicObjectCollection)) {
            return null;
        }
        LocaleString ls = new LocaleString();
        for (DynamicObject row : (DynamicObjectCollection) value) {
            Object text = getDynamicObjectData(row, prop);
            // Rows whose text is null or empty are skipped. Each remaining row's text is stored
            // under the language named in that row's localeid.
            if (text != null && !text.toString().isEmpty()) {
                ls.setItem(row.getString("localeid"), text.toString());
            }
        }
        return ls;
    }
}
