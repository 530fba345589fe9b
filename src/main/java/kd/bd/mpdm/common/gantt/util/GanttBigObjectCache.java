/*
 * Holds large per-page objects in a static, process-wide map of page id to key/value maps; entries
 * stay until removed, replaced or set to null.
 */
package kd.bd.mpdm.common.gantt.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 甘特图页面的大对象缓存（行、横道、构建上下文等），按页面id分开
 */
public class GanttBigObjectCache {
    private static final Map<String, Map<String, Object>> CACHE = new ConcurrentHashMap<>();

    private GanttBigObjectCache() {
    }

    public static Object get(String pageId, String key) {
        Map<String, Object> page = CACHE.get(pageId);
        // An unknown page or key both give null.
        return page == null ? null : page.get(key);
    }

    public static void put(String pageId, String key, Object value) {
        Map<String, Object> page = CACHE.computeIfAbsent(pageId, k -> new ConcurrentHashMap<>());
        // A null value removes the key, since ConcurrentHashMap rejects null values.
        if (value == null) {
            page.remove(key);
        } else {
            page.put(key, value);
        }
    }

    public static void remove(String pageId, String key) {
        Map<String, Object> page = CACHE.get(pageId);
        if (page != null) {
            page.remove(key);
        }
    }
}
