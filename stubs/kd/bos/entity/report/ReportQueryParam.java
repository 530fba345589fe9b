// Stand-in for the Kingdee Cosmic platform: the parameter of a report query (its filter).
package kd.bos.entity.report;

public class ReportQueryParam {
    private final FilterInfo filter = new FilterInfo();

    public FilterInfo getFilter() {
        return filter;
    }
}
