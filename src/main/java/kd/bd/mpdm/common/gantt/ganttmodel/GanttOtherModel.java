/*
 * Groups the horizontal line, vertical line and date line settings; each part is null until set,
 * so readers must check it before use.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

/**
 * 甘特图的其他设置：水平、垂直分割线与日期线
 */
public class GanttOtherModel {
    private GanttOtherHLineModel hline;
    private GanttOtherLLineModel lline;
    private GanttOtherDateLineMoel dateline;

    public GanttOtherHLineModel getHline() { return hline; }
    public void setHline(GanttOtherHLineModel hline) { this.hline = hline; }
    public GanttOtherLLineModel getLline() { return lline; }
    public void setLline(GanttOtherLLineModel lline) { this.lline = lline; }
    public GanttOtherDateLineMoel getDateline() { return dateline; }
    public void setDateline(GanttOtherDateLineMoel dateline) { this.dateline = dateline; }
}
