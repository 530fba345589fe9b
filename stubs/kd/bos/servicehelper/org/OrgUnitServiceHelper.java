// Stand-in for the Kingdee Cosmic platform: org relations, read from the org data (bos_org_relation rows, bos_org_structure parents).
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class OrgUnitServiceHelper {
    private static final String RELATION = "bos_org_relation";

    /** The relation rows with the org at the end the direction names, of the view types given. */
    private static List<DynamicObject> relations(OrgRelationParam param) {
        boolean toOrgs = !"fromorg".equals(param.getDirectViewType());
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter(toOrgs ? "fromorg" : "toorg", "=", param.getOrgId()));
        if (param.getFromViewType() != null && !param.getFromViewType().isEmpty()) {
            filters.add(new QFilter("fromviewtype", "=", param.getFromViewType()));
        }
        if (param.getToViewType() != null && !param.getToViewType().isEmpty()) {
            filters.add(new QFilter("toviewtype", "=", param.getToViewType()));
        }
        return Store.find(RELATION, filters.toArray(new QFilter[0]));
    }

    private static Long other(DynamicObject relation, OrgRelationParam param) {
        return relation.getLong("fromorg".equals(param.getDirectViewType()) ? "fromorg_id" : "toorg_id");
    }

    private static OrgRelationParam param(String fromViewType, String toViewType, Long orgId, String direct) {
        OrgRelationParam param = new OrgRelationParam();
        param.setFromViewType(fromViewType);
        param.setToViewType(toViewType);
        param.setOrgId(orgId);
        param.setDirectViewType(direct);
        return param;
    }

    public static List<Long> getBizRelationOrgIds(OrgRelationParam param) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject relation : relations(param)) {
            Long id = other(relation, param);
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** The orgs that the org of the from view relates to in the to view. */
    public static List<Long> getAllToOrg(String fromViewType, String toViewType, Long orgId) {
        return getBizRelationOrgIds(param(fromViewType, toViewType, orgId, "toorg"));
    }

    /** The orgs of the from view that relate to the org of the to view. */
    public static List<Long> getFromOrgs(String toViewType, Long orgId, String fromViewType) {
        return getBizRelationOrgIds(param(fromViewType, toViewType, orgId, "fromorg"));
    }

    /** "data": the relations, each {orgid: the org at the other end, isdefault}. */
    public static Map<String, Object> getOrgRelation(OrgRelationParam param) {
        ArrayList<Map<String, Object>> data = new ArrayList<>();
        for (DynamicObject relation : relations(param)) {
            Map<String, Object> row = new HashMap<>();
            row.put("orgid", other(relation, param));
            row.put("isdefault", relation.getBoolean("isdefault"));
            data.add(row);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("data", data);
        return result;
    }

    /** The org at the other end of the default relation; 0 when none is default. */
    public static long getDefaultOrgRelation(OrgRelationParam param) {
        for (DynamicObject relation : relations(param)) {
            if (relation.getBoolean("isdefault")) {
                return other(relation, param);
            }
        }
        return 0L;
    }

    /** The nearest org marked as company going up the structure (from the org itself when includeSelf); empty when none. The last flag changes nothing here. */
    public static Map<String, Object> getCompanyByOrg(Long orgId, Boolean includeSelf, Boolean flag) {
        Map<String, Object> company = new HashMap<>();
        Set<Long> seen = new HashSet<>();
        Long id = Boolean.TRUE.equals(includeSelf) ? orgId : parentOf(orgId);
        while (id != null && seen.add(id)) {
            DynamicObject org = Store.get("bos_org", id);
            if (org != null && org.getBoolean("fiscompany")) {
                company.put("id", id);
                company.put("number", org.getString("number"));
                company.put("name", org.getString("name"));
                break;
            }
            id = parentOf(id);
        }
        return company;
    }

    /** The org's parent in the org structure, or null. */
    public static Long parentOf(Long orgId) {
        for (DynamicObject row : Store.find("bos_org_structure", new QFilter("org", "=", orgId))) {
            if (row.getDynamicObject("parent") != null) {
                return row.getLong("parent_id");
            }
        }
        return null;
    }
}
