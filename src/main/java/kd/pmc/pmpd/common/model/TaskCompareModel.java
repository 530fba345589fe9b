/*
 * A mutable data holder with no logic, filled by callers to draw one task row of a project plan
 * comparison Gantt chart. Identity and grouping come from the task and project fields, plan dates
 * and period describe the planned span, the index fields place the bar by day offset, and the
 * current fields re-anchor it as if the project started today.
 */
package kd.pmc.pmpd.common.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 项目计划对比：一个任务在甘特图上的一行
 */
public class TaskCompareModel {
    /**
     * Task identifier kept as a String, not a numeric key.
     */
    private String taskId;
    private String taskNumber;
    private String taskName;
    private String projectNumber;
    private String projectPlanType;
    /**
     * Planned duration; its unit is not stored in this class.
     */
    private BigDecimal planPeriod;
    private Date planStartTime;
    private Date planEndTime;
    /** 第几天开始、第几天完成（从项目第一天算起） */
    private int startIndex;
    private int endIndex;
    private String color;
    /** 以今天为项目第一天时的开始、完成时间 */
    private long startCurrent;
    private long endCurrent;
    /**
     * Whether this row is merged in the chart; defaults to false until set.
     */
    private boolean merge;

    /**
     * Plain accessors with no checks: an unset int reads 0, an unset long reads 0 and any unset
     * object reads null.
     */
    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
    public String getTaskNumber() { return taskNumber; }
    public void setTaskNumber(String taskNumber) { this.taskNumber = taskNumber; }
    public String getTaskName() { return taskName; }
    public void setTaskName(String taskName) { this.taskName = taskName; }
    public String getProjectNumber() { return projectNumber; }
    public void setProjectNumber(String projectNumber) { this.projectNumber = projectNumber; }
    public String getProjectPlanType() { return projectPlanType; }
    public void setProjectPlanType(String projectPlanType) { this.projectPlanType = projectPlanType; }
    public BigDecimal getPlanPeriod() { return planPeriod; }
    public void setPlanPeriod(BigDecimal planPeriod) { this.planPeriod = planPeriod; }
    public Date getPlanStartTime() { return planStartTime; }
    public void setPlanStartTime(Date planStartTime) { this.planStartTime = planStartTime; }
    public Date getPlanEndTime() { return planEndTime; }
    public void setPlanEndTime(Date planEndTime) { this.planEndTime = planEndTime; }
    public int getStartIndex() { return startIndex; }
    public void setStartIndex(int startIndex) { this.startIndex = startIndex; }
    public int getEndIndex() { return endIndex; }
    public void setEndIndex(int endIndex) { this.endIndex = endIndex; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public long getStartCurrent() { return startCurrent; }
    public void setStartCurrent(long startCurrent) { this.startCurrent = startCurrent; }
    public long getEndCurrent() { return endCurrent; }
    public void setEndCurrent(long endCurrent) { this.endCurrent = endCurrent; }
    public boolean isMerge() { return merge; }
    public void setMerge(boolean merge) { this.merge = merge; }
}
