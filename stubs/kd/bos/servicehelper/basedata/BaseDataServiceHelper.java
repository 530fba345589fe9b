// Stand-in for the Kingdee Cosmic platform: base-data control; an org may use the base data created by itself or by an org above it.
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class BaseDataServiceHelper {
    /** New base data: here an org uses what it or an org above it created (getBaseDataFilter), so there is no use-org to assign. */
    public static void baseDataAddnewHandler(kd.bos.dataentity.entity.DynamicObject[] objs) {
    }

    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return getBaseDataFilter(entityName, Collections.singletonList(orgId), true);
    }

    /** The base data that any of the orgs may use: created by one of them or by an org above one of them. */
    public static QFilter getBaseDataFilter(String entityName, List<Long> orgIds, boolean withParents) {
        List<Long> ids = new ArrayList<>();
        for (Long orgId : orgIds) {
            for (Long id = orgId; id != null && !ids.contains(id); id = withParents ? OrgUnitServiceHelper.parentOf(id) : null) {
                ids.add(id);
            }
        }
        return new QFilter("createorg", "in", ids);
    }

    /** The control view of an entity: the org view scheme named by its base-data view row. */
    public static kd.bos.dataentity.entity.DynamicObject getCtrlview(String entityName) {
        String viewId = kd.bos.db.DB.query(kd.bos.db.DBRoute.basedata, "select FCTRLVIEW from t_bd_basedataview where FBASEDATAID=?",
                new Object[] {entityName}, rs -> rs.next() ? rs.getString(1) : null);
        return viewId == null ? null : kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(Long.valueOf(viewId), "bos_org_viewschema");
    }

}
