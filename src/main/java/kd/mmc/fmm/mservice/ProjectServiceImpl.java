/*
 * Works out a project's first day and turns the planned start and end dates of the project's
 * working-copy tasks into day numbers counted from it. getTaskDateIndex calls getProjectDayOne
 * first and returns an empty map when neither a day-one task nor the project has a planned start
 * date. Both task queries add workingCopy, so only tasks whose version is null or 0 count.
 */
package kd.mmc.fmm.mservice;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * fmm 项目服务（ProjectService）：项目的第一天与任务从第一天算起的天数
 */
public class ProjectServiceImpl {

    /** 项目第一天：标记为第一天的任务的计划开始日期，无则项目的计划开始日期 */
    public Date getProjectDayOne(Object projectId) {
        DynamicObject dayOne = QueryServiceHelper.queryOne("pmts_task", "id,planstartdate",
                new QFilter[] {new QFilter("projectnum", "=", projectId), new QFilter("isdayone", "=", true), workingCopy()});
        // A day-one task with no planned start date falls back to the project's own planned start,
        // just as a missing day-one task does.
        if (dayOne != null && dayOne.getDate("planstartdate") != null) {
            return dayOne.getDate("planstartdate");
        }
        DynamicObject project = QueryServiceHelper.queryOne("pmpd_project", "id,planstartdate", new QFilter("id", "=", projectId).toArray());
        return project == null ? null : project.getDate("planstartdate");
    }

    /** 项目的任务（当前计划）：任务id → {start: 第几天开始, end: 第几天完成}，第一天为 1，无日期为空 */
    public Map<Long, Map<String, Object>> getTaskDateIndex(Object projectId) {
        Map<Long, Map<String, Object>> result = new HashMap<>();
        Date dayOne = getProjectDayOne(projectId);
        if (dayOne == null) {
            return result;
        }
        for (DynamicObject task : QueryServiceHelper.query("pmts_task", "id,planstartdate,planenddate",
                new QFilter[] {new QFilter("projectnum", "=", projectId), workingCopy()})) {
            Map<String, Object> index = new HashMap<>(2);
            // A task with no planned start or end date gets null for that key, while the other key
            // is still filled.
            index.put("start", dayIndex(dayOne, task.getDate("planstartdate")));
            index.put("end", dayIndex(dayOne, task.getDate("planenddate")));
            result.put(task.getLong("id"), index);
        }
        return result;
    }

    private static QFilter workingCopy() {
        // Matches tasks whose version reference is empty or has id 0, and leaves out tasks tied to
        // a saved version.
        return new QFilter("version.id", "is null", null).or("version.id", "=", 0L);
    }

    private static Integer dayIndex(Date dayOne, Date date) {
        if (date == null) {
            return null;
        }
        // Comparing midnight to midnight stops the time of day from shifting the count. For
        // example, day one at 17:00 and a task starting two calendar days later at 09:00 give a
        // difference of 2 whole days.
        long days = (startOfDay(date) - startOfDay(dayOne)) / (24L * 60 * 60 * 1000);
        // There is no day zero. The same day is day 1 and two days later is day 3, while a date
        // one day before day one is -1.
        return (int) (days >= 0 ? days + 1 : days);
    }

    private static long startOfDay(Date date) {
        // Calendar.getInstance uses the default time zone, so day boundaries follow the server's
        // zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
