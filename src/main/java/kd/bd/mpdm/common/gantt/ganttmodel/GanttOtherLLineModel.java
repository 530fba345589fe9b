/*
 * Vertical separator settings: a line type string, the int otherInternalrow and a show flag,
 * defaulting to null, 0 and false.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

/**
 * 垂直分割线设置
 */
public class GanttOtherLLineModel {
    private String otherAssislinetype;
    private int otherInternalrow;
    private boolean otherShowlvlline;

    public String getOtherAssislinetype() { return otherAssislinetype; }
    public void setOtherAssislinetype(String otherAssislinetype) { this.otherAssislinetype = otherAssislinetype; }
    public int getOtherInternalrow() { return otherInternalrow; }
    public void setOtherInternalrow(int otherInternalrow) { this.otherInternalrow = otherInternalrow; }
    public boolean isOtherShowlvlline() { return otherShowlvlline; }
    public void setOtherShowlvlline(boolean otherShowlvlline) { this.otherShowlvlline = otherShowlvlline; }
}
