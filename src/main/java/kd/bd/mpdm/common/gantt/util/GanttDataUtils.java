/*
 * Shallow reflective copy of field values from one model object to another.
 */
package kd.bd.mpdm.common.gantt.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 甘特图模型的数据工具
 */
public class GanttDataUtils {

    private GanttDataUtils() {
    }

    /** 把 source 的属性复制到 target（列表复制一份） */
    public static void copyProperties(Object target, Object source) {
        // Only fields declared on the source's own class are read; the target must have those
        // fields, or Field.set throws.
        for (Field field : source.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(source);
                // Lists become new ArrayLists, so adding or removing in the target leaves the
                // source's list intact; elements stay shared.
                field.set(target, value instanceof List ? new ArrayList<>((List<?>) value) : value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
