// Stand-in for the Kingdee Cosmic platform: the filter of base data an org may use (here: created by that org).
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    /** The control view of an entity: the org view scheme named by its base-data view row. */
    public static kd.bos.dataentity.entity.DynamicObject getCtrlview(String entityName) {
        String viewId = kd.bos.db.DB.query(kd.bos.db.DBRoute.basedata, "select FCTRLVIEW from t_bd_basedataview where FBASEDATAID=?",
                new Object[] {entityName}, rs -> rs.next() ? rs.getString(1) : null);
        return viewId == null ? null : kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(Long.valueOf(viewId), "bos_org_viewschema");
    }

    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("createorg", QCP.equals, orgId);
    }
}
