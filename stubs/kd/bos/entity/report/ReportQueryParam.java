// Stand-in for the Kingdee Cosmic platform: a report query's parameters; the filter holds the filter panel's values.
package kd.bos.entity.report;

public class ReportQueryParam {
    private final FilterInfo filter = new FilterInfo();

    public FilterInfo getFilter() {
        return filter;
    }
}
