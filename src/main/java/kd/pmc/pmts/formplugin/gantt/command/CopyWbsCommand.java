/*
 * Copies a WBS and the tasks under it. The WBS copy is saved first. Every task of the source WBS
 * is then copied, pointed at the new WBS and saved in one call, and the Gantt is refreshed.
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
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * WBS右键复制：复制WBS及其下的任务
 */
public class CopyWbsCommand extends AbstractGanttCommand {

    @Override
    public void execute(GanttCommandContext ctx) {
        GanttRowDataModel rowModel = GanttUtils.getRowDataModel(ctx.getFilterArg().getFilterDataJson());
        long wbsId = Long.parseLong(rowModel.getObjId());
        DynamicObject wbs = CopyTaskCommand.copy(BusinessDataServiceHelper.loadSingle(wbsId, "pmts_wbs"));
        // The WBS copy is saved before the task copies that reference it.
        SaveServiceHelper.save(new DynamicObject[] {wbs});
        List<DynamicObject> tasks = new ArrayList<>();
        // Tasks are selected by the source WBS id, so only direct members of that WBS are copied.
        for (DynamicObject task : BusinessDataServiceHelper.load("pmts_task", "*", new QFilter("wbs", "=", wbsId).toArray())) {
            DynamicObject copy = CopyTaskCommand.copy(task);
            // Without this line, each task copy would still point to the source WBS.
            copy.set("wbs", wbs);
            tasks.add(copy);
        }
        SaveServiceHelper.save(tasks.toArray(new DynamicObject[0]));
        GanttUtils.ganttRefresh(ctx.getView());
    }
}
