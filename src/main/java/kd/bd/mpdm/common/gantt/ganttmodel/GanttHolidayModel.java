/*
 * Holds the holiday list as Long values; it starts as an empty list.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * 甘特图的假日设置
 */
public class GanttHolidayModel {
    private List<Long> holidays = new ArrayList<>();

    public List<Long> getHolidays() { return holidays; }
    public void setHolidays(List<Long> holidays) { this.holidays = holidays; }
}
