/*
 * Holds one flag, whether to show the date line, which is false until set.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

/**
 * 日期线设置
 */
public class GanttOtherDateLineMoel {
    private boolean showDateLine;

    public boolean isShowDateLine() { return showDateLine; }
    public void setShowDateLine(boolean showDateLine) { this.showDateLine = showDateLine; }
}
