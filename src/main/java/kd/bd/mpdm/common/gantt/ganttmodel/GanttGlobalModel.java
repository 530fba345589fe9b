package kd.bd.mpdm.common.gantt.ganttmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下发给甘特图控件的整体模型
 */
public class GanttGlobalModel {
    /**
     * The maps and the column list start empty rather than null, so callers can add to them at
     * once.
     */
    private Map<String, Object> todo = new HashMap<>();
    private Map<String, Object> summary = new HashMap<>();
    private Map<String, Object> pageData = new HashMap<>();
    private List<GanttColModel> columns = new ArrayList<>();
    private GanttViewSchemModel viewSchem;
    /**
     * Null until set, like the view scheme.
     */
    private String methodName;

    public Map<String, Object> getTodo() { return todo; }
    public void setTodo(Map<String, Object> todo) { this.todo = todo; }
    public Map<String, Object> getSummary() { return summary; }
    public void setSummary(Map<String, Object> summary) { this.summary = summary; }
    public Map<String, Object> getPageData() { return pageData; }
    public void setPageData(Map<String, Object> pageData) { this.pageData = pageData; }
    public List<GanttColModel> getColumns() { return columns; }
    public void setColumns(List<GanttColModel> columns) { this.columns = columns; }
    public GanttViewSchemModel getViewSchem() { return viewSchem; }
    public void setViewSchem(GanttViewSchemModel viewSchem) { this.viewSchem = viewSchem; }
    public String getMethodName() { return methodName; }
    public void setMethodName(String methodName) { this.methodName = methodName; }
}
