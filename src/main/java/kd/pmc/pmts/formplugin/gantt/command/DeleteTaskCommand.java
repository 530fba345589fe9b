/*
 * Deletes the task of the selected row, removes the successor rows in other tasks that point to
 * it, and refreshes the chart.
 */
package kd.pmc.pmts.formplugin.gantt.command;

import java.util.Collections;

import kd.bd.mpdm.common.gantt.ganttevent.itf.AbstractGanttCommand;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 甘特图删除任务：删除任务及指向它的前置关系
 */
public class DeleteTaskCommand extends AbstractGanttCommand {

    @Override
    public void execute(GanttCommandContext ctx) {
        GanttRowDataModel rowModel = GanttUtils.getRowDataModel(ctx.getFilterArg().getFilterDataJson());
        long taskId = Long.parseLong(rowModel.getObjId());
        DeleteServiceHelper.delete("pmts_task", new QFilter("id", "=", taskId).toArray());
        // This runs after the delete. The lookup matches the stored target id, so rows pointing at
        // the deleted task are still found.
        CrosslinedeleteCommand.deleteRelations(Collections.singletonList(taskId));
        GanttUtils.ganttRefresh(ctx.getView());
    }
}
