/*
 * Holds the display switches for a Gantt page as plain properties with no logic of their own.
 * Every switch is a boxed Boolean, so a switch that was never set reads as null rather than false.
 * A caller that unboxes one directly, as in if (model.getShowRisk()), throws NullPointerException
 * until that switch has been set.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

/**
 * 甘特图页面的显示设置
 */
public class GanttPageShowModel {
    /**
     * Every field starts as null, not false, so each switch the page reads must be set first, or
     * the reader must compare with Boolean.TRUE.
     */
    private Boolean isTaskBorderShow;
    private Boolean isLineShow;
    private Boolean isRowCheckBoxShow;
    private Boolean normalBarsShow;
    private Boolean taskFilter3;
    private Boolean showRisk;
    private Boolean showPercentValue;
    private Boolean isRankMode;
    private Boolean showIndex;
    private Boolean weekedBgShow;

    /**
     * Getter names keep the is prefix inside them, so JavaBeans introspection sees properties
     * named isTaskBorderShow, isLineShow, isRowCheckBoxShow and isRankMode, not taskBorderShow and
     * the rest.
     */
    public Boolean getIsTaskBorderShow() { return isTaskBorderShow; }
    public void setIsTaskBorderShow(Boolean isTaskBorderShow) { this.isTaskBorderShow = isTaskBorderShow; }
    public Boolean getIsLineShow() { return isLineShow; }
    public void setIsLineShow(Boolean isLineShow) { this.isLineShow = isLineShow; }
    public Boolean getIsRowCheckBoxShow() { return isRowCheckBoxShow; }
    public void setIsRowCheckBoxShow(Boolean isRowCheckBoxShow) { this.isRowCheckBoxShow = isRowCheckBoxShow; }
    public Boolean getNormalBarsShow() { return normalBarsShow; }
    public void setNormalBarsShow(Boolean normalBarsShow) { this.normalBarsShow = normalBarsShow; }
    public Boolean getTaskFilter3() { return taskFilter3; }
    public void setTaskFilter3(Boolean taskFilter3) { this.taskFilter3 = taskFilter3; }
    public Boolean getShowRisk() { return showRisk; }
    public void setShowRisk(Boolean showRisk) { this.showRisk = showRisk; }
    public Boolean getShowPercentValue() { return showPercentValue; }
    public void setShowPercentValue(Boolean showPercentValue) { this.showPercentValue = showPercentValue; }
    public Boolean getIsRankMode() { return isRankMode; }
    public void setIsRankMode(Boolean isRankMode) { this.isRankMode = isRankMode; }
    public Boolean getShowIndex() { return showIndex; }
    public void setShowIndex(Boolean showIndex) { this.showIndex = showIndex; }
    public Boolean getWeekedBgShow() { return weekedBgShow; }
    public void setWeekedBgShow(Boolean weekedBgShow) { this.weekedBgShow = weekedBgShow; }
}
