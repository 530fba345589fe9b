/*
 * Carries the state of one Gantt build: page and request ids, the bill form, the filter, the view
 * scheme model and objects, the risk flag and the data model type. It also gathers time ranges,
 * one per group object and one global, each a two-slot array of start and end that callers fill
 * through widen.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 一次甘特图构建的上下文：页面、请求、过滤、样式方案、数据源与时间范围
 */
public class GanttBuildContext {
    private String pageId;
    private String requestId;
    private String billFormId;
    private GanttFilterArg filterArg;
    private GanttViewSchemModel mGanttViewSchemModel;
    private DynamicObject mJobViewSchemObj;
    private DynamicObject mGanttSourceObj;
    private boolean showRisk;
    private String dataModelType;
    /** 分组行（按分组对象id）与全局的时间范围 [开始, 结束] */
    private final Map<String, Long[]> groupTimes = new HashMap<>();
    /**
     * Final and shared: callers widen this same array in place rather than replacing it; both
     * slots start null.
     */
    private final Long[] globalTime = new Long[2];

    public String getPageId() { return pageId; }
    public void setPageId(String pageId) { this.pageId = pageId; }
    public String getRequestId() { return requestId; }
    public void setRequestId(String requestId) { this.requestId = requestId; }
    public String getBillFormId() { return billFormId; }
    public void setBillFormId(String billFormId) { this.billFormId = billFormId; }
    public GanttFilterArg getFilterArg() { return filterArg; }
    public void setFilterArg(GanttFilterArg filterArg) { this.filterArg = filterArg; }
    public GanttViewSchemModel getmGanttViewSchemModel() { return mGanttViewSchemModel; }
    public void setmGanttViewSchemModel(GanttViewSchemModel model) { this.mGanttViewSchemModel = model; }
    public DynamicObject getmJobViewSchemObj() { return mJobViewSchemObj; }
    public void setmJobViewSchemObj(DynamicObject obj) { this.mJobViewSchemObj = obj; }
    public DynamicObject getmGanttSourceObj() { return mGanttSourceObj; }
    public void setmGanttSourceObj(DynamicObject obj) { this.mGanttSourceObj = obj; }
    public boolean getShowRisk() { return showRisk; }
    public void setShowRisk(boolean showRisk) { this.showRisk = showRisk; }
    public String getDataModelType() { return dataModelType; }
    public void setDataModelType(String dataModelType) { this.dataModelType = dataModelType; }

    public Long[] getGroupTime(String groupObjId) {
        // The first call for an id creates [null, null] and stores it; later calls return that
        // same array, so widening it updates the context.
        return groupTimes.computeIfAbsent(groupObjId, k -> new Long[2]);
    }

    public Long[] getGlobalTime() {
        return globalTime;
    }

    /** 把 [start, end] 并入时间范围 */
    public static void widen(Long[] range, Long start, Long end) {
        // A null start leaves the range unchanged, and a null slot counts as unset and takes the
        // first value. Example: [null, null] widened by 5..9 gives [5, 9]; then widening by 3..7
        // gives [3, 9].
        if (start != null && (range[0] == null || start < range[0])) {
            range[0] = start;
        }
        // The comparisons unbox the Longs; the range array must hold at least two slots.
        if (end != null && (range[1] == null || end > range[1])) {
            range[1] = end;
        }
    }
}
