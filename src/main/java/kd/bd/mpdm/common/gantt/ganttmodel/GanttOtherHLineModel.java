/*
 * Horizontal separator settings: a line type string, the int otherInternalcol and a show flag,
 * defaulting to null, 0 and false.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

/**
 * 水平分割线设置
 */
public class GanttOtherHLineModel {
    private String otherAssishlinetype;
    private int otherInternalcol;
    private boolean otherShowhline;

    public String getOtherAssishlinetype() { return otherAssishlinetype; }
    public void setOtherAssishlinetype(String otherAssishlinetype) { this.otherAssishlinetype = otherAssishlinetype; }
    public int getOtherInternalcol() { return otherInternalcol; }
    public void setOtherInternalcol(int otherInternalcol) { this.otherInternalcol = otherInternalcol; }
    public boolean isOtherShowhline() { return otherShowhline; }
    public void setOtherShowhline(boolean otherShowhline) { this.otherShowhline = otherShowhline; }
}
