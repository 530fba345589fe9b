/*
 * Holds the render scheme of one gantt chart as plain mutable state: bar settings keyed by id,
 * vertical date lines, the time range, cell scale and unit, widths and many display flags. Nothing
 * here computes or checks a value. Each accessor reads or writes a single field, and changeStart
 * and changeEnd are a second way to set the range. The bar builders read the bar-setting map
 * through the build context, so its order and contents decide which bars are made.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 甘特图的渲染方案：横道设置、时间范围、刻度与显示开关
 */
public class GanttViewSchemModel {
    /**
     * Keyed by the bar-setting id, and that key becomes each bar's crossId. The LinkedHashMap
     * keeps insertion order. GanttTaskComponent makes one bar per entry in that order, and
     * GanttGroupComponent copies only the first entry that is a task plan setting, so reordering
     * entries changes both the bar order and the setting the group summary bar copies.
     */
    private Map<String, GanttCrossModel> corssSet = new LinkedHashMap<>();
    /**
     * Starts empty rather than null, so date lines can be added without a null check. The setter
     * replaces the list outright with whatever reference it is given, null included.
     */
    private List<GanttYLinesModel> yLinesList = new ArrayList<>();
    /**
     * The int settings here and below default to 0 until set, and this class gives no meaning to
     * their values.
     */
    private int isLineShowType;
    private int timelineFillType;
    /**
     * start and end are boxed and stay null until a setter or changeStart/changeEnd runs. Those
     * methods take a primitive long, so once a value is set it cannot be put back to null through
     * this class.
     */
    private Long start;
    private Long end;
    /**
     * Same pattern as start: null until setRankStart is called.
     */
    private Long rankStart;
    /**
     * No default scale; stays null until setCellScale is called.
     */
    private BigDecimal cellScale;
    private String cellUnitType;
    private int dropTargetType;
    private boolean emptyBarsShow;
    private String ganttName;
    private int ganttNums;
    private String highlightColor;
    /**
     * holiday and otherSet stay null until set, so readers must handle a scheme that never had
     * them filled.
     */
    private GanttHolidayModel holiday;
    private String initTableWidthFlag;
    private boolean isBarContentShow;
    private boolean isIndexMode;
    private boolean isRankMode;
    private boolean isRowCheckBoxShow;
    private boolean isRowIconShow;
    private boolean isTaskBorderShow;
    private boolean isVerticalMode;
    private boolean isWeekCodeMode;
    private boolean noTaskBorderRadiusShow;
    private boolean normalBarsShow;
    private int tableWidth;
    private int treeWidth;
    private int initTableWidth;
    private GanttOtherModel otherSet;
    private boolean projectTimeShow;
    /**
     * Stored only as a string; nothing in this class loads or checks it.
     */
    private String shcemPlugin;
    private boolean showIndex;
    private boolean showPercentValue;
    private boolean showRisk;
    private boolean summaryShow;
    private boolean taskFilter3;
    private boolean taskFilter6;
    private int timelineRows;
    private int timelineShowRows;
    private boolean todoShow;
    private String viewID;
    private String viewName;
    private String viewNumber;

    /** 时间范围的开始设为 start */
    public void changeStart(long start) {
        // Same effect as setStart; the primitive argument is boxed into the Long field.
        this.start = start;
    }

    /** 时间范围的结束设为 end */
    public void changeEnd(long end) {
        // Same effect as setEnd.
        this.end = end;
    }

    /**
     * Returns the live map, not a copy, so a caller that adds or removes entries changes what
     * every later bar build sees.
     */
    public Map<String, GanttCrossModel> getCorssSet() { return corssSet; }
    /**
     * Replaces the map reference itself; with a map that has a different iteration order, bar
     * order follows that map's order.
     */
    public void setCorssSet(Map<String, GanttCrossModel> corssSet) { this.corssSet = corssSet; }
    public List<GanttYLinesModel> getyLinesList() { return yLinesList; }
    public void setyLinesList(List<GanttYLinesModel> yLinesList) { this.yLinesList = yLinesList; }
    public int getIsLineShowType() { return isLineShowType; }
    public void setIsLineShowType(int isLineShowType) { this.isLineShowType = isLineShowType; }
    public int getTimelineFillType() { return timelineFillType; }
    public void setTimelineFillType(int timelineFillType) { this.timelineFillType = timelineFillType; }
    /**
     * Returns null if neither setStart nor changeStart has run; unboxing it into a long at that
     * point throws NullPointerException.
     */
    public Long getStart() { return start; }
    public void setStart(long start) { this.start = start; }
    public Long getEnd() { return end; }
    public void setEnd(long end) { this.end = end; }
    public Long getRankStart() { return rankStart; }
    public void setRankStart(long rankStart) { this.rankStart = rankStart; }
    public BigDecimal getCellScale() { return cellScale; }
    public void setCellScale(BigDecimal cellScale) { this.cellScale = cellScale; }
    public String getCellUnitType() { return cellUnitType; }
    public void setCellUnitType(String cellUnitType) { this.cellUnitType = cellUnitType; }
    public int getDropTargetType() { return dropTargetType; }
    public void setDropTargetType(int dropTargetType) { this.dropTargetType = dropTargetType; }
    public boolean isEmptyBarsShow() { return emptyBarsShow; }
    public void setEmptyBarsShow(boolean emptyBarsShow) { this.emptyBarsShow = emptyBarsShow; }
    public String getGanttName() { return ganttName; }
    public void setGanttName(String ganttName) { this.ganttName = ganttName; }
    public int getGanttNums() { return ganttNums; }
    public void setGanttNums(int ganttNums) { this.ganttNums = ganttNums; }
    public String getHighlightColor() { return highlightColor; }
    public void setHighlightColor(String highlightColor) { this.highlightColor = highlightColor; }
    public GanttHolidayModel getHoliday() { return holiday; }
    public void setHoliday(GanttHolidayModel holiday) { this.holiday = holiday; }
    public String getInitTableWidthFlag() { return initTableWidthFlag; }
    public void setInitTableWidthFlag(String initTableWidthFlag) { this.initTableWidthFlag = initTableWidthFlag; }
    /**
     * Some boolean flags use getIsX accessor names and others use isX. Under the JavaBeans rules
     * these give different property names (isBarContentShow versus emptyBarsShow), so renaming one
     * changes the property it maps to.
     */
    public boolean getIsBarContentShow() { return isBarContentShow; }
    public void setIsBarContentShow(boolean isBarContentShow) { this.isBarContentShow = isBarContentShow; }
    public boolean getIsIndexMode() { return isIndexMode; }
    public void setIsIndexMode(boolean isIndexMode) { this.isIndexMode = isIndexMode; }
    public boolean getIsRankMode() { return isRankMode; }
    public void setIsRankMode(boolean isRankMode) { this.isRankMode = isRankMode; }
    public boolean getIsRowCheckBoxShow() { return isRowCheckBoxShow; }
    public void setIsRowCheckBoxShow(boolean isRowCheckBoxShow) { this.isRowCheckBoxShow = isRowCheckBoxShow; }
    public boolean getIsRowIconShow() { return isRowIconShow; }
    public void setIsRowIconShow(boolean isRowIconShow) { this.isRowIconShow = isRowIconShow; }
    public boolean getIsTaskBorderShow() { return isTaskBorderShow; }
    public void setIsTaskBorderShow(boolean isTaskBorderShow) { this.isTaskBorderShow = isTaskBorderShow; }
    public boolean getIsVerticalMode() { return isVerticalMode; }
    public void setIsVerticalMode(boolean isVerticalMode) { this.isVerticalMode = isVerticalMode; }
    public boolean getIsWeekCodeMode() { return isWeekCodeMode; }
    public void setIsWeekCodeMode(boolean isWeekCodeMode) { this.isWeekCodeMode = isWeekCodeMode; }
    public boolean isNoTaskBorderRadiusShow() { return noTaskBorderRadiusShow; }
    public void setNoTaskBorderRadiusShow(boolean noTaskBorderRadiusShow) { this.noTaskBorderRadiusShow = noTaskBorderRadiusShow; }
    public boolean isNormalBarsShow() { return normalBarsShow; }
    public void setNormalBarsShow(boolean normalBarsShow) { this.normalBarsShow = normalBarsShow; }
    public int getTableWidth() { return tableWidth; }
    public void setTableWidth(int tableWidth) { this.tableWidth = tableWidth; }
    public int getTreeWidth() { return treeWidth; }
    public void setTreeWidth(int treeWidth) { this.treeWidth = treeWidth; }
    public int getInitTableWidth() { return initTableWidth; }
    public void setInitTableWidth(int initTableWidth) { this.initTableWidth = initTableWidth; }
    public GanttOtherModel getOtherSet() { return otherSet; }
    public void setOtherSet(GanttOtherModel otherSet) { this.otherSet = otherSet; }
    public boolean isProjectTimeShow() { return projectTimeShow; }
    public void setProjectTimeShow(boolean projectTimeShow) { this.projectTimeShow = projectTimeShow; }
    public String getShcemPlugin() { return shcemPlugin; }
    public void setShcemPlugin(String shcemPlugin) { this.shcemPlugin = shcemPlugin; }
    public boolean isShowIndex() { return showIndex; }
    public void setShowIndex(boolean showIndex) { this.showIndex = showIndex; }
    public boolean isShowPercentValue() { return showPercentValue; }
    public void setShowPercentValue(boolean showPercentValue) { this.showPercentValue = showPercentValue; }
    public boolean isShowRisk() { return showRisk; }
    public void setShowRisk(boolean showRisk) { this.showRisk = showRisk; }
    public boolean isSummaryShow() { return summaryShow; }
    public void setSummaryShow(boolean summaryShow) { this.summaryShow = summaryShow; }
    public boolean isTaskFilter3() { return taskFilter3; }
    public void setTaskFilter3(boolean taskFilter3) { this.taskFilter3 = taskFilter3; }
    public boolean isTaskFilter6() { return taskFilter6; }
    public void setTaskFilter6(boolean taskFilter6) { this.taskFilter6 = taskFilter6; }
    public int getTimelineRows() { return timelineRows; }
    public void setTimelineRows(int timelineRows) { this.timelineRows = timelineRows; }
    public int getTimelineShowRows() { return timelineShowRows; }
    public void setTimelineShowRows(int timelineShowRows) { this.timelineShowRows = timelineShowRows; }
    public boolean isTodoShow() { return todoShow; }
    public void setTodoShow(boolean todoShow) { this.todoShow = todoShow; }
    public String getViewID() { return viewID; }
    public void setViewID(String viewID) { this.viewID = viewID; }
    public String getViewName() { return viewName; }
    public void setViewName(String viewName) { this.viewName = viewName; }
    public String getViewNumber() { return viewNumber; }
    public void setViewNumber(String viewNumber) { this.viewNumber = viewNumber; }
}
