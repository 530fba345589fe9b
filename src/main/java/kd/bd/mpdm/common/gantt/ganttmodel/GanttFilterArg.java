/*
 * Filter argument for a Gantt query: a list of QFilter conditions plus the event row's data as
 * JSON text.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 甘特图的过滤参数：查询条件，以及事件所在行的数据（JSON）
 */
public class GanttFilterArg {
    private List<QFilter> qFilters = new ArrayList<>();
    private String filterDataJson;

    public GanttFilterArg() {
    }

    /**
     * The given list is stored as is, not copied.
     */
    public GanttFilterArg(List<QFilter> qFilters, String filterDataJson) {
        this.qFilters = qFilters;
        this.filterDataJson = filterDataJson;
    }

    public List<QFilter> getQFilters() { return qFilters; }
    public String getFilterDataJson() { return filterDataJson; }
}
