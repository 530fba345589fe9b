// Stand-in for the Kingdee Cosmic platform: base-data control; an org may use the base data created by itself or by an org above it.
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class BaseDataServiceHelper {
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

    /** New base data: the creating org's use is registered with the data itself (createorg), so nothing more is kept. */
    public static void baseDataAddnewHandler(kd.bos.dataentity.entity.DynamicObject[] dataEntities) {
    }
}
