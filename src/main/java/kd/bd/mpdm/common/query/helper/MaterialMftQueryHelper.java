/*
 * Loads material production info from the platform cache by id, returning null without a lookup
 * for a null or zero id.
 */
package kd.bd.mpdm.common.query.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 物料生产信息查询（按缓存读取）
 */
public class MaterialMftQueryHelper {
    private static final String ENTITY = "bd_materialmftinfo";

    public static DynamicObject getDataCacheByID(Long id) {
        return (id == null || id == 0L) ? null : BusinessDataServiceHelper.loadSingleFromCache(id, ENTITY);
    }
}
