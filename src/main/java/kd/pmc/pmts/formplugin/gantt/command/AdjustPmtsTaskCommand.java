package kd.pmc.pmts.formplugin.gantt.command;

import java.util.Date;

import com.alibaba.fastjson.JSONObject;

import kd.bd.mpdm.common.gantt.ganttevent.itf.AbstractGanttCommand;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskModel;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmc.pmpd.common.util.TimeUnitUtils;

/**
 * 横道调整（拉伸）：横道的开始或结束字段取调整后的日期，计划日期变化时重算计划工期
 */
public class AdjustPmtsTaskCommand extends AbstractGanttCommand {

    @Override
    public void execute(GanttCommandContext ctx) {
        JSONObject args = JSONObject.parseObject(ctx.geteArgs());
        GanttTaskModel bar = DragPmtsTaskCommand.findBar(ctx.getView().getPageId(), args.getString("taskId"));
        if (bar == null || bar.getStarttimeToField() == null) {
            return;
        }
        DynamicObject task = BusinessDataServiceHelper.loadSingle(Long.parseLong(bar.getParentObjId()), "pmts_task");
        Date start = args.getDate("startDate");
        Date end = args.getDate("endDate");
        if (start != null) {
            task.set(bar.getStarttimeToField(), start);
        }
        if (end != null) {
            task.set(bar.getEndtimeToField(), end);
        }
        if ("planenddate".equals(bar.getEndtimeToField())) {
            DynamicObject unit = task.getDynamicObject("durationunit");
            task.set("plantime", TimeUnitUtils.calPeriod(unit == null ? null : unit.getString("number"),
                    task.getDate("planstartdate"), task.getDate("planenddate")));
        }
        SaveServiceHelper.save(new DynamicObject[] {task});
        GanttUtils.ganttRefresh(ctx.getView());
    }
}
