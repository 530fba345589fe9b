package kd.bd.mpdm.common.gantt.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 甘特图页面的大对象缓存（按页面和键存取）
 */
public class GanttBigObjectCache {
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static Object get(String pageId, String key) {
        return CACHE.get(pageId + "_" + key);
    }
}
