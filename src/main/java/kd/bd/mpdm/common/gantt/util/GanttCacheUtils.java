/*
 * Routes gantt caching: big objects go to GanttBigObjectCache by page id, and strings are read
 * from the form's page cache.
 */
package kd.bd.mpdm.common.gantt.util;

import java.util.List;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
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

    /** 缓存甘特图行（标上行的数据模型类型），放在页面的大对象缓存中 */
    public static void cacheBigObjectWithDataModel(IPageCache pageCache, String dataModelType, String key, List<GanttRowDataModel> rows) {
        // Every row is tagged before the list is stored; the cache holds this same list, so later
        // changes to its rows show there.
        for (GanttRowDataModel row : rows) {
            row.setDataModelType(dataModelType);
        }
        GanttBigObjectCache.put(pageCache.getPageId(), key, rows);
    }

    public static String getCache(IPageCache pageCache, String key) {
        // A null page cache yields null.
        return pageCache == null ? null : pageCache.get(key);
    }
}
