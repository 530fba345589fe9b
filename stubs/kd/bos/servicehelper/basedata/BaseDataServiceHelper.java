// Stand-in for the Kingdee Cosmic platform: base-data control; the base data an org may use are those it created.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    public static QFilter getBaseDataFilter(String entityId, Long orgId) {
        return new QFilter("createorg", "=", orgId);
    }
}
