package kd.bd.mpdm.common.gantt.util;

import kd.bos.form.IPageCache;

/**
 * 甘特图缓存的读写：大对象与页面缓存
 */
public class GanttCacheUtils {

    private GanttCacheUtils() {
    }

    public static void cacheBigObject(String pageId, String key, Object value) {
        GanttBigObjectCache.put(pageId, key, value);
    }

    public static Object getCacheBigObject(String pageId, String key) {
        return GanttBigObjectCache.get(pageId, key);
    }

    public static String getCache(IPageCache pageCache, String key) {
        return pageCache == null ? null : pageCache.get(key);
    }
}
