/*
 * Reads matching material plan objects from cache with masterid, createorg, yield and wastagerate
 * loaded.
 */
package kd.bd.mpdm.common.query.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 物料计划信息查询（按缓存读取）
 */
public class MaterialPlanQueryHelper {
    private static final String ENTITY = "mpdm_materialplan";

    private static final String FIELDS = "masterid,createorg,yield,wastagerate";

    public static DynamicObject getSingleDataCacheByQFilter(QFilter[] filters) {
        Map<Object, DynamicObject> plans = BusinessDataServiceHelper.loadFromCache(ENTITY, FIELDS, filters);
        // With several matches, the first in the map's iteration order is returned; none gives
        // null.
        return plans.isEmpty() ? null : plans.values().iterator().next();
    }
}
