/*
 * One bar setting from a style scheme: which object and type of bar it draws, its name, shape,
 * level, label position, a limit value, height, label and line flags, and color. It holds plain
 * values only and checks none of them.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

/**
 * 样式方案中的一种横道设置
 */
public class GanttCrossModel {
    private String crossId;
    /**
     * The object, object type and bar type are kept as strings rather than the enum types, so any
     * code is accepted.
     */
    private String crossObj;
    private String crossObjType;
    private String crossType;
    private String crossName;
    private String crossShap;
    private int crossLevel;
    private String position;
    /**
     * The int fields read as 0 until set.
     */
    private int limitvalue;
    private int crossHeightVal;
    private boolean labelisshow;
    private boolean isline;
    private String crossColorVal;

    public String getCrossId() { return crossId; }
    public void setCrossId(String crossId) { this.crossId = crossId; }
    public String getCrossObj() { return crossObj; }
    public void setCrossObj(String crossObj) { this.crossObj = crossObj; }
    public String getCrossObjType() { return crossObjType; }
    public void setCrossObjType(String crossObjType) { this.crossObjType = crossObjType; }
    public String getCrossType() { return crossType; }
    public void setCrossType(String crossType) { this.crossType = crossType; }
    public String getCrossName() { return crossName; }
    public void setCrossName(String crossName) { this.crossName = crossName; }
    public String getCrossShap() { return crossShap; }
    public void setCrossShap(String crossShap) { this.crossShap = crossShap; }
    public int getCrossLevel() { return crossLevel; }
    public void setCrossLevel(int crossLevel) { this.crossLevel = crossLevel; }
    public String getPosition() { return position; }
    public void setPosition(String position) { this.position = position; }
    public int getLimitvalue() { return limitvalue; }
    public void setLimitvalue(int limitvalue) { this.limitvalue = limitvalue; }
    public int getCrossHeightVal() { return crossHeightVal; }
    public void setCrossHeightVal(int crossHeightVal) { this.crossHeightVal = crossHeightVal; }
    /**
     * Bean property names follow the accessors: isLabelisshow exposes "labelisshow", while
     * getIsline exposes "isline".
     */
    public boolean isLabelisshow() { return labelisshow; }
    public void setLabelisshow(boolean labelisshow) { this.labelisshow = labelisshow; }
    public boolean getIsline() { return isline; }
    public void setIsline(boolean isline) { this.isline = isline; }
    public String getCrossColorVal() { return crossColorVal; }
    public void setCrossColorVal(String crossColorVal) { this.crossColorVal = crossColorVal; }
}
