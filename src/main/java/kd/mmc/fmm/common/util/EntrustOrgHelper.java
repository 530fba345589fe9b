/*
 * Finds which organization a demand organization hands work to, through the organization
 * business-relation service. It can first try the default relation and otherwise falls back to the
 * first related organization.
 */
package kd.mmc.fmm.common.util;

import java.util.List;

import kd.bos.org.model.OrgRelationParam;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 委托组织：需求组织按组织业务关系委托给其他职能的组织（如委外采购）
 */
public class EntrustOrgHelper {
    /**
     * 需求组织委托的采购组织
     * @param fromViewType 需求组织的职能视图，空为不限
     * @param toViewType 受托组织的职能视图（02 采购）
     * @param demandOrgId 需求组织（生产组织）
     * @param isDefault 是否优先取默认的业务关系
     * @return 受托组织，没有业务关系时为 null
     */
    public static Long demandEntrustPurchase(String fromViewType, String toViewType, long demandOrgId, Boolean isDefault) {
        OrgRelationParam param = new OrgRelationParam();
        param.setOrgId(demandOrgId);
        param.setFromViewType(fromViewType);
        param.setToViewType(toViewType);
        // The direction "toorg" asks for the organizations on the receiving side of the relation,
        // seen from demandOrgId.
        param.setDirectViewType("toorg");
        // Only an explicit TRUE tries the default relation; null and FALSE go straight to the list
        // lookup.
        if (Boolean.TRUE.equals(isDefault)) {
            long defaultOrg = OrgUnitServiceHelper.getDefaultOrgRelation(param);
            // A default of 0 counts as no default relation, so the code falls through to the list.
            if (defaultOrg != 0L) {
                return defaultOrg;
            }
        }
        List<Long> orgIds = OrgUnitServiceHelper.getBizRelationOrgIds(param);
        // With several related organizations, the first in the returned order wins; an empty list
        // yields null, not 0.
        return orgIds.isEmpty() ? null : orgIds.get(0);
    }
}
