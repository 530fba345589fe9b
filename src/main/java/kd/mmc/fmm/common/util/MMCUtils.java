package kd.mmc.fmm.common.util;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 生产制造公共工具类：空值判断与安全取值
 */
public class MMCUtils {

    public static boolean isEmptyString(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isEmptyList(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmptySet(Set<?> set) {
        return set == null || set.isEmpty();
    }

    /**
     * 取模型单据头字段值的字符串，未赋值时为null
     */
    public static String getDataModelStringData(IDataModel model, String key) {
        Object value = model == null ? null : model.getValue(key);
        return value == null ? null : value.toString();
    }

    /**
     * 取对象主键，无对象或无主键时为-1
     */
    public static Long getDynamicObjectPK(DynamicObject obj) {
        Object pk = obj == null ? null : obj.getPkValue();
        return pk == null ? -1L : Long.parseLong(pk.toString());
    }

    /**
     * 取属性值，无对象或无此属性时为null
     */
    public static Object getDynamicObjectData(DynamicObject obj, String prop) {
        return obj == null || !obj.containsProperty(prop) ? null : obj.get(prop);
    }

    public static DynamicObject getDynamicObjectDynamicObjectData(DynamicObject obj, String prop) {
        Object value = getDynamicObjectData(obj, prop);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public static BigDecimal getDynamicObjectBigDecimalData(DynamicObject obj, String prop, BigDecimal defaultValue) {
        Object value = getDynamicObjectData(obj, prop);
        return value == null ? defaultValue : new BigDecimal(value.toString());
    }

    public static Integer getDynamicObjectIntegerData(DynamicObject obj, String prop) {
        Object value = getDynamicObjectData(obj, prop);
        return value == null ? null : Integer.valueOf(value.toString());
    }

    public static String getDynamicObjectStringData(DynamicObject obj, String prop) {
        Object value = getDynamicObjectData(obj, prop);
        return value == null ? null : value.toString();
    }

    /**
     * 多语言字段值转为LocaleString，非多语言值时为null
     */
    public static LocaleString OrmLocaleValueToLocaleString(Object value) {
        if (value instanceof LocaleString) {
            return (LocaleString) value;
        }
        return value instanceof String ? new LocaleString((String) value) : null;
    }

    /**
     * 多语言分录（每语言一行）转为LocaleString，非此类值时为null
     */
    public static LocaleString LocaleDynamicObjectCollectionToLocaleString(Object value, String prop) {
        if (!(value instanceof DynamicObjectCollection)) {
            return null;
        }
        LocaleString ls = new LocaleString();
        for (DynamicObject row : (DynamicObjectCollection) value) {
            Object text = getDynamicObjectData(row, prop);
            if (text != null && !text.toString().isEmpty()) {
                ls.setLocaleValue(text.toString());
            }
        }
        return ls;
    }
}
