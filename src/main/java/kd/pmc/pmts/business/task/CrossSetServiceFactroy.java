/*
 * Holds the bar strategies for plan, actual, percent-complete and baseline bars, looked up by
 * cross type value. Each strategy reads dates from the task and sets epoch milliseconds on the
 * bar, or null where there is nothing to draw. The plan strategy falls back to the project's first
 * day or expected start and derives the end from the duration.
 */
package kd.pmc.pmts.business.task;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bd.mpdm.common.gantt.enums.GanttCrossTypeEnum;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskModel;
import kd.bos.dataentity.entity.DynamicObject;
import kd.pmc.pmpd.common.util.TimeUnitUtils;
import kd.pmc.pmts.business.helper.PmtsTaskValueHelper;

/**
 * 任务横道数据的策略工厂：计划、实际、完工百分比、基线
 */
public class CrossSetServiceFactroy {
    /**
     * Built once in the static block and only read afterwards.
     */
    private static final Map<String, CrossSetSerive> STRATEGIES = new HashMap<>(4);

    static {
        STRATEGIES.put(GanttCrossTypeEnum.PLAN.getValue(), new PlanCrossSetService());
        STRATEGIES.put(GanttCrossTypeEnum.ACTUAL.getValue(), new ActualCrossSetService());
        STRATEGIES.put(GanttCrossTypeEnum.PERCENT.getValue(), new PercentCrossSetService());
        STRATEGIES.put(GanttCrossTypeEnum.TARGET.getValue(), new TargetCrossSetService());
    }

    private CrossSetServiceFactroy() {
    }

    /**
     * An unknown cross type returns null, so callers must check before use.
     */
    public static CrossSetSerive getCrossDataStrategy(String crossType) {
        return STRATEGIES.get(crossType);
    }

    /** 项目的第一天（版本中标记为第一天的任务的计划开始日期），无则 null */
    public static Date queryDayOneDate(GanttBuildContext context, DynamicObject project, long versionId) {
        // The project pk is read as a Number and passed with the version to the day-one query.
        return project == null ? null : PmtsTaskValueHelper.queryDayOneDate(((Number) project.getPkValue()).longValue(), versionId);
    }

    private static Long time(Date date) {
        // Null dates become null, so the bar shows no start or end.
        return date == null ? null : date.getTime();
    }

    /** 计划横道：计划开始到计划完成；没有计划日期时从项目第一天（或预计开始）按工期推算 */
    static class PlanCrossSetService implements CrossSetSerive {
        @Override
        public void setCrossData(DynamicObject task, GanttTaskModel bar, GanttBuildContext context) {
            Date start = task.getDate("planstartdate");
            Date end = task.getDate("planenddate");
            // Falling back is needed only when a plan date is missing.
            if (start == null || end == null) {
                DynamicObject project = task.getDynamicObject("projectnum");
                Date dayOne = queryDayOneDate(context, project, task.getLong("version_id"));
                // Start order: the task's plan start, then the project's first day, then the
                // project's expected start; all missing leaves it null.
                start = start != null ? start : dayOne != null ? dayOne : project == null ? null : project.getDate("expstartdate");
                DynamicObject unit = task.getDynamicObject("durationunit");
                // The end is derived only when it is missing and start, unit and duration exist.
                // Example: start Mar 1 00:00, duration 2 with unit "30" gives Mar 3 00:00.
                if (end == null && start != null && unit != null && task.getBigDecimal("plantime") != null) {
                    end = TimeUnitUtils.calEndDate(unit.getString("number"), start, task.getBigDecimal("plantime"));
                }
            }
            bar.setStartDate(time(start));
            bar.setEndDate(time(end));
        }
    }

    /** 实际横道：实际开始到实际完成 */
    static class ActualCrossSetService implements CrossSetSerive {
        @Override
        public void setCrossData(DynamicObject task, GanttTaskModel bar, GanttBuildContext context) {
            bar.setStartDate(time(task.getDate("actualstartdate")));
            bar.setEndDate(time(task.getDate("actualenddate")));
        }
    }

    /** 完工百分比横道：从计划开始起，计划工期乘完工百分比 */
    static class PercentCrossSetService implements CrossSetSerive {
        @Override
        public void setCrossData(DynamicObject task, GanttTaskModel bar, GanttBuildContext context) {
            Date start = task.getDate("planstartdate");
            Date end = task.getDate("planenddate");
            BigDecimal percent = task.getBigDecimal("finishpercent");
            // A missing date, a missing percent or 0% clears the bar.
            if (start == null || end == null || percent == null || percent.signum() == 0) {
                bar.setStartDate(null);
                bar.setEndDate(null);
                return;
            }
            bar.setStartDate(start.getTime());
            // The bar runs from plan start for the plan span times percent/100, cut to whole ms.
            // Example: a 10-day span at 40 gives 4 days. Dividing by 100 always terminates, so the
            // scale-less divide cannot throw.
            bar.setEndDate(start.getTime() + BigDecimal.valueOf(end.getTime() - start.getTime()).multiply(percent).divide(BigDecimal.valueOf(100)).longValue());
        }
    }

    /** 基线横道：基线计划开始到基线计划完成 */
    static class TargetCrossSetService implements CrossSetSerive {
        @Override
        public void setCrossData(DynamicObject task, GanttTaskModel bar, GanttBuildContext context) {
            // Uses the baseline dates as they are, with no fallback.
            bar.setStartDate(time(task.getDate("baseplanstartdate")));
            bar.setEndDate(time(task.getDate("baseplanenddate")));
        }
    }
}
