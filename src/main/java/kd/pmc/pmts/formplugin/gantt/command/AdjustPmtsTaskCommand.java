/*
 * Handles a stretched bar on the task Gantt. The bar is found by id among the page's cached bars
 * and its task is loaded. The new dates go into the fields the bar is mapped to, and the planned
 * duration is recomputed in the task's duration unit. The task is saved and the Gantt refreshed. A
 * bar with a sub-entry id belongs to one subsection row, so only that row's dates and time change.
 */
package kd.pmc.pmts.formplugin.gantt.command;

import java.util.Date;

import com.alibaba.fastjson.JSONObject;

import kd.bd.mpdm.common.gantt.ganttevent.itf.AbstractGanttCommand;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskModel;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmc.pmpd.common.util.TimeUnitUtils;

/**
 * 横道调整（拉伸）：横道的开始或结束字段取调整后的日期，计划日期变化时重算计划工期；拆分段的横道调整该段
 */
public class AdjustPmtsTaskCommand extends AbstractGanttCommand {

    @Override
    public void execute(GanttCommandContext ctx) {
        JSONObject args = JSONObject.parseObject(ctx.geteArgs());
        GanttTaskModel bar = DragPmtsTaskCommand.findBar(ctx.getView().getPageId(), args.getString("taskId"));
        // With no bar, or no mapped start field, there is nothing to write, so the event is
        // dropped.
        if (bar == null || bar.getStarttimeToField() == null) {
            return;
        }
        // The bar's parent object id is the task id.
        DynamicObject task = BusinessDataServiceHelper.loadSingle(Long.parseLong(bar.getParentObjId()), "pmts_task");
        // Either date may be missing when only one end of the bar moved. That end keeps its stored
        // value.
        Date start = args.getDate("startDate");
        Date end = args.getDate("endDate");
        DynamicObject unit = task.getDynamicObject("durationunit");
        String unitNumber = unit == null ? null : unit.getString("number");
        if (StringUtils.isNotBlank(bar.getTaskSubEntryId())) {
            // 拆分段的横道：调整该段的起止，重算该段工期
            for (DynamicObject row : task.getDynamicObjectCollection("subsectionentry")) {
                // The sub-entry id is compared as text with each row key, so only the matching row
                // is changed.
                if (bar.getTaskSubEntryId().equals(String.valueOf(row.getPkValue()))) {
                    row.set("subplanstartdate", start != null ? start : row.getDate("subplanstartdate"));
                    row.set("subsubplanenddate", end != null ? end : row.getDate("subsubplanenddate"));
                    // The duration is computed from the row's dates after both writes, so an
                    // unchanged end still counts.
                    row.set("subplantime", TimeUnitUtils.calPeriod(unitNumber, row.getDate("subplanstartdate"), row.getDate("subsubplanenddate")));
                }
            }
        } else {
            if (start != null) {
                task.set(bar.getStarttimeToField(), start);
            }
            if (end != null) {
                task.set(bar.getEndtimeToField(), end);
            }
            // Plan time is recomputed only when the end maps to planenddate. It uses the stored
            // planstartdate and planenddate after both writes.
            if ("planenddate".equals(bar.getEndtimeToField())) {
                task.set("plantime", TimeUnitUtils.calPeriod(unitNumber, task.getDate("planstartdate"), task.getDate("planenddate")));
            }
        }
        SaveServiceHelper.save(new DynamicObject[] {task});
        GanttUtils.ganttRefresh(ctx.getView());
    }
}
