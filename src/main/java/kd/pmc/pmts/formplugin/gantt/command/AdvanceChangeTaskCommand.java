/*
 * Moves a task earlier on the Gantt. The row's task is loaded, both plan dates and every
 * subsection are shifted back by the days argument, and the task is saved and the chart refreshed.
 * A negative days value moves the task later.
 */
package kd.pmc.pmts.formplugin.gantt.command;

import org.apache.commons.lang3.time.DateUtils;

import com.alibaba.fastjson.JSONObject;

import kd.bd.mpdm.common.gantt.ganttevent.itf.AbstractGanttCommand;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 提前任务：计划开始、结束日期（及拆分段的日期）按事件参数 days 提前
 */
public class AdvanceChangeTaskCommand extends AbstractGanttCommand {

    @Override
    public void execute(GanttCommandContext ctx) {
        GanttRowDataModel rowModel = GanttUtils.getRowDataModel(ctx.getFilterArg().getFilterDataJson());
        // getIntValue gives 0 when days is missing, which leaves every date in place.
        int days = JSONObject.parseObject(ctx.geteArgs()).getIntValue("days");
        DynamicObject task = BusinessDataServiceHelper.loadSingle(Long.parseLong(rowModel.getObjId()), "pmts_task");
        for (String field : new String[] {"planstartdate", "planenddate"}) {
            // A plan date that is not set stays unset.
            if (task.getDate(field) != null) {
                task.set(field, DateUtils.addDays(task.getDate(field), -days));
            }
        }
        // Subsections get the same shift in milliseconds. For example, days = 2 gives -172800000.
        DragPmtsTaskCommand.shiftSubsections(task, -days * DateUtils.MILLIS_PER_DAY);
        SaveServiceHelper.save(new DynamicObject[] {task});
        GanttUtils.ganttRefresh(ctx.getView());
    }
}
