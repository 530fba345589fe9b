/*
 * Builds the filter list for choosing bd_operator rows. The list first limits rows to
 * purchase-group operators and then, when an org is given, to that purchase org. Before returning,
 * it runs one query for the groups in which the current user is an operator, and if there are any
 * it narrows the list to those groups.
 */
package kd.bd.mpdm.common.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 采购参数：采购员（业务员）的可选范围
 */
public class AppParameterPurHelper {
    /** 业务组类型：采购组 */
    public static final String OPERATOR_GROUP_PURCHASE = "CGZ";

    /**
     * 采购员过滤：采购组织下采购组的业务员；当前用户的人员档案本身是该采购组织的采购员时，只取他所在采购组的业务员
     * @param purchaseOrgId 采购组织，0 为不限
     * @param userId 当前用户
     * @return 业务员（bd_operator）的过滤条件
     */
    public static List<QFilter> getSupplierQFilter(Long purchaseOrgId, Long userId) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("operatorgrpid.operatorgrouptype", "=", OPERATOR_GROUP_PURCHASE));
        // A null, zero or negative org adds no org condition, so operators of every purchase group
        // are offered.
        if (purchaseOrgId != null && purchaseOrgId > 0) {
            filters.add(new QFilter("operatorgrpid.org", "=", purchaseOrgId));
        }
        // The array is one slot longer than the list, so the user condition fills the last slot
        // and never enters the returned list. For example, two filters give an array of three.
        QFilter[] ownFilters = filters.toArray(new QFilter[filters.size() + 1]);
        ownFilters[filters.size()] = new QFilter("operatorid", "=", userId);
        DynamicObjectCollection own = QueryServiceHelper.query("bd_operator", "operatorgrpid", ownFilters);
        // If the user is in no matching group, no group condition is added, so every
        // purchase-group operator allowed by the filters above stays selectable.
        if (!own.isEmpty()) {
            Set<Object> groupIds = new HashSet<>();
            for (DynamicObject row : own) {
                groupIds.add(row.get("operatorgrpid"));
            }
            filters.add(new QFilter("operatorgrpid", "in", groupIds));
        }
        return filters;
    }
}
