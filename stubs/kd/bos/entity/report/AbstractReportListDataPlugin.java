// Stand-in for the Kingdee Cosmic platform: a report list's data plug-in; gives the rows of a query (here as a row collection).
package kd.bos.entity.report;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public abstract class AbstractReportListDataPlugin {
    public abstract DynamicObjectCollection query(ReportQueryParam queryParam, Object selectedObj) throws Throwable;
}
