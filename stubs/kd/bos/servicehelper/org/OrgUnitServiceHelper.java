// Stand-in for the Kingdee Cosmic platform: org business relations (from-org/view to to-org/view), read from bos_org_bizrelation.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class OrgUnitServiceHelper {
    /** The orgs on the other side of the org's relations: its to-orgs ("toorg", the default) or its from-orgs ("fromorg"). */
    public static List<Long> getBizRelationOrgIds(OrgRelationParam param) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject relation : relations(param)) {
            ids.add(relation.getLong(otherSide(param) + "_id"));
        }
        return ids;
    }

    /** The org of the relation marked default, 0 when none is. */
    public static long getDefaultOrgRelation(OrgRelationParam param) {
        for (DynamicObject relation : relations(param)) {
            if (relation.getBoolean("isdefault")) {
                return relation.getLong(otherSide(param) + "_id");
            }
        }
        return 0L;
    }

    private static String otherSide(OrgRelationParam param) {
        return "fromorg".equals(param.getDirectViewType()) ? "fromorg" : "toorg";
    }

    private static List<DynamicObject> relations(OrgRelationParam param) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("toorg".equals(otherSide(param)) ? "fromorg" : "toorg", "=", param.getOrgId()));
        if (StringUtils.isNotEmpty(param.getFromViewType())) {
            filters.add(new QFilter("fromviewtype", "=", param.getFromViewType()));
        }
        if (StringUtils.isNotEmpty(param.getToViewType())) {
            filters.add(new QFilter("toviewtype", "=", param.getToViewType()));
        }
        return Store.find("bos_org_bizrelation", filters.toArray(new QFilter[0]));
    }
}
