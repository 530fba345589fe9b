/*
 * Carries the row position numbers and a name for one Gantt row as plain int and String
 * properties, with no checks between them. Every int starts at 0, so an unset field can't be told
 * apart from a real zero. Nothing keeps taskStartIndex at or below taskEndIndex, or startRow
 * inside rowCount.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

/**
 * 甘特图行号信息：行在树表与横道区的位置
 */
public class GanttRowNumModel {
    private int realRow;
    private int startRow;
    private int rowCount;
    private int taskStartIndex;
    private int taskEndIndex;
    private String name;

    public int getRealRow() { return realRow; }
    public void setRealRow(int realRow) { this.realRow = realRow; }
    public int getStartRow() { return startRow; }
    public void setStartRow(int startRow) { this.startRow = startRow; }
    public int getRowCount() { return rowCount; }
    public void setRowCount(int rowCount) { this.rowCount = rowCount; }
    public int getTaskStartIndex() { return taskStartIndex; }
    public void setTaskStartIndex(int taskStartIndex) { this.taskStartIndex = taskStartIndex; }
    public int getTaskEndIndex() { return taskEndIndex; }
    public void setTaskEndIndex(int taskEndIndex) { this.taskEndIndex = taskEndIndex; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
