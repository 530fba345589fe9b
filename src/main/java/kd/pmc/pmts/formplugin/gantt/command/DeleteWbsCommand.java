/*
 * Deletes a WBS together with all of its tasks. The task ids are read first, then the tasks are
 * deleted, and links pointing to them are removed from other tasks. Finally the WBS itself is
 * deleted and the chart refreshed.
 */
package kd.pmc.pmts.formplugin.gantt.command;

import java.util.ArrayList;
import java.util.List;

import kd.bd.mpdm.common.gantt.ganttevent.itf.AbstractGanttCommand;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * WBS右键删除：删除WBS及其下的任务
 */
public class DeleteWbsCommand extends AbstractGanttCommand {

    @Override
    public void execute(GanttCommandContext ctx) {
        GanttRowDataModel rowModel = GanttUtils.getRowDataModel(ctx.getFilterArg().getFilterDataJson());
        long wbsId = Long.parseLong(rowModel.getObjId());
        QFilter inWbs = new QFilter("wbs", "=", wbsId);
        List<Long> taskIds = new ArrayList<>();
        // Ids are collected before the delete below, because after it nothing would match the WBS
        // filter.
        for (DynamicObject task : QueryServiceHelper.query("pmts_task", "id", inWbs.toArray())) {
            taskIds.add(task.getLong("id"));
        }
        DeleteServiceHelper.delete("pmts_task", inWbs.toArray());
        // The relation cleanup is skipped for a WBS with no tasks, so no lookup runs with an empty
        // id list.
        if (!taskIds.isEmpty()) {
            CrosslinedeleteCommand.deleteRelations(taskIds);
        }
        // The WBS is deleted last, after its tasks and their links are gone.
        DeleteServiceHelper.delete("pmts_wbs", new QFilter("id", "=", wbsId).toArray());
        GanttUtils.ganttRefresh(ctx.getView());
    }
}
