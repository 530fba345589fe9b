// Stand-in for the Kingdee Cosmic platform: the filter of base data an org may use (here: created by that org).
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("createorg", QCP.equals, orgId);
    }
}
