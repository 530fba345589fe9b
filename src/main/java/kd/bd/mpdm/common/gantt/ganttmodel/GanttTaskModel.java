/*
 * One bar in the Gantt chart, drawn for one business object under one bar setting. It carries ids
 * tying it to its group, parent object and setting, two date ranges, look and edit flags, label
 * texts, menu items and links to other bars. Most flags start false, but leftDrag, leftLine and
 * rightLine start true.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * 甘特图横道：一个业务对象在一个横道设置下的一条横道
 */
public class GanttTaskModel {
    /**
     * GanttLinkTaskModel names its two ends with task id strings like this one.
     */
    private String taskId;
    private String groupId;
    private String parentObjId;
    /**
     * crossId, crossObj and crossType are plain strings, so they accept any code, including codes
     * outside the enum types.
     */
    private String crossId;
    private String crossObj;
    private String crossType;
    private String crossObjName;
    private int crossHeightVal;
    private String position;
    /**
     * The dates are boxed Longs and may be null; if one is passed to GanttBuildContext.widen, a
     * null bound is skipped rather than clearing the range.
     */
    private Long startDate;
    private Long endDate;
    /**
     * A second, dashed date range kept apart from startDate and endDate; both ends may be null.
     */
    private Long dashedStartDate;
    private Long dashedEndDate;
    private String barColor;
    /**
     * getIsHide and getIsLine expose these as "isHide" and "isLine" to bean-based serializers,
     * while the is-prefixed accessors drop their prefix.
     */
    private boolean isHide;
    /**
     * adjustable and draggable are separate flags, both false by default.
     */
    private boolean adjustable;
    private boolean isLine;
    private boolean draggable;
    /**
     * These three start true, so a new bar has them on until they are set false.
     */
    private boolean leftDrag = true;
    private boolean showPercent;
    private boolean leftLine = true;
    private boolean rightLine = true;
    private boolean subcross;
    private String taskSubEntryId;
    /**
     * Primitive long, so an unset value reads as 0 rather than null, unlike startDate and endDate.
     */
    private long planDateTimeStamp;
    private String starttimeToField;
    private String endtimeToField;
    /**
     * menus and taskLink start as empty lists, so items can be added at once.
     */
    private List<GanttEnumModel> menus = new ArrayList<>();
    /**
     * Six label texts, all null until set.
     */
    private String desc;
    private String innerDesc;
    private String botDesc;
    private String rightDesc;
    private String leftDesc;
    private String title;
    /**
     * Links compare by their two task ids only, so contains and remove on this list ignore the
     * position types.
     */
    private List<GanttLinkTaskModel> taskLink = new ArrayList<>();

    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getParentObjId() { return parentObjId; }
    public void setParentObjId(String parentObjId) { this.parentObjId = parentObjId; }
    public String getCrossId() { return crossId; }
    public void setCrossId(String crossId) { this.crossId = crossId; }
    public String getCrossObj() { return crossObj; }
    public void setCrossObj(String crossObj) { this.crossObj = crossObj; }
    public String getCrossType() { return crossType; }
    public void setCrossType(String crossType) { this.crossType = crossType; }
    public String getCrossObjName() { return crossObjName; }
    public void setCrossObjName(String crossObjName) { this.crossObjName = crossObjName; }
    public int getCrossHeightVal() { return crossHeightVal; }
    public void setCrossHeightVal(int crossHeightVal) { this.crossHeightVal = crossHeightVal; }
    public String getPosition() { return position; }
    public void setPosition(String position) { this.position = position; }
    public Long getStartDate() { return startDate; }
    public void setStartDate(Long startDate) { this.startDate = startDate; }
    public Long getEndDate() { return endDate; }
    public void setEndDate(Long endDate) { this.endDate = endDate; }
    public Long getDashedStartDate() { return dashedStartDate; }
    public void setDashedStartDate(Long dashedStartDate) { this.dashedStartDate = dashedStartDate; }
    public Long getDashedEndDate() { return dashedEndDate; }
    public void setDashedEndDate(Long dashedEndDate) { this.dashedEndDate = dashedEndDate; }
    public String getBarColor() { return barColor; }
    public void setBarColor(String barColor) { this.barColor = barColor; }
    public boolean getIsHide() { return isHide; }
    public void setIsHide(boolean isHide) { this.isHide = isHide; }
    public boolean isAdjustable() { return adjustable; }
    public void setAdjustable(boolean adjustable) { this.adjustable = adjustable; }
    public boolean getIsLine() { return isLine; }
    public void setIsLine(boolean isLine) { this.isLine = isLine; }
    public boolean isDraggable() { return draggable; }
    public void setDraggable(boolean draggable) { this.draggable = draggable; }
    public boolean isLeftDrag() { return leftDrag; }
    public void setLeftDrag(boolean leftDrag) { this.leftDrag = leftDrag; }
    public boolean isShowPercent() { return showPercent; }
    public void setShowPercent(boolean showPercent) { this.showPercent = showPercent; }
    public boolean isLeftLine() { return leftLine; }
    public void setLeftLine(boolean leftLine) { this.leftLine = leftLine; }
    public boolean isRightLine() { return rightLine; }
    public void setRightLine(boolean rightLine) { this.rightLine = rightLine; }
    public boolean isSubcross() { return subcross; }
    public void setSubcross(boolean subcross) { this.subcross = subcross; }
    public String getTaskSubEntryId() { return taskSubEntryId; }
    public void setTaskSubEntryId(String taskSubEntryId) { this.taskSubEntryId = taskSubEntryId; }
    public long getPlanDateTimeStamp() { return planDateTimeStamp; }
    public void setPlanDateTimeStamp(long planDateTimeStamp) { this.planDateTimeStamp = planDateTimeStamp; }
    public String getStarttimeToField() { return starttimeToField; }
    public void setStarttimeToField(String starttimeToField) { this.starttimeToField = starttimeToField; }
    public String getEndtimeToField() { return endtimeToField; }
    public void setEndtimeToField(String endtimeToField) { this.endtimeToField = endtimeToField; }
    public List<GanttEnumModel> getMenus() { return menus; }
    public void setMenus(List<GanttEnumModel> menus) { this.menus = menus; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getInnerDesc() { return innerDesc; }
    public void setInnerDesc(String innerDesc) { this.innerDesc = innerDesc; }
    public String getBotDesc() { return botDesc; }
    public void setBotDesc(String botDesc) { this.botDesc = botDesc; }
    public String getRightDesc() { return rightDesc; }
    public void setRightDesc(String rightDesc) { this.rightDesc = rightDesc; }
    public String getLeftDesc() { return leftDesc; }
    public void setLeftDesc(String leftDesc) { this.leftDesc = leftDesc; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public List<GanttLinkTaskModel> getTaskLink() { return taskLink; }
    public void setTaskLink(List<GanttLinkTaskModel> taskLink) { this.taskLink = taskLink; }
}
