/*
 * Finds the default BOM version id for a material within an org.
 */
package kd.bd.mpdm.common.query.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * BOM版本查询
 */
public class BomVersionQueryHelper {
    private static final String ENTITY = "pdm_bomversion";

    /** 组织下物料的默认BOM版本：已审核、可用的版本中编码最大的一个；无则为null */
    public static Long getBomVersionByMaterial(Long orgId, Long materialId) {
        // Only versions of that material created by that org with status C and enable 1 qualify.
        QFilter filter = new QFilter("material", "=", materialId).and("createorg", "=", orgId)
                .and("status", "=", "C").and("enable", "=", "1");
        DynamicObject version = null;
        // Rows come sorted by number descending; the loop keeps only the first, so among V2 and V3
        // it returns V3, and no row gives null.
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, "id,number", filter.toArray(), "number desc")) {
            version = row;
            break;
        }
        return version == null ? null : version.getLong("id");
    }
}
