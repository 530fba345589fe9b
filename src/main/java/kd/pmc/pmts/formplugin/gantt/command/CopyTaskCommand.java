/*
 * Duplicates the task of the selected Gantt row as a new record and refreshes the chart. The copy
 * method is also used by the WBS copy command.
 */
package kd.pmc.pmts.formplugin.gantt.command;

import kd.bd.mpdm.common.gantt.ganttevent.itf.AbstractGanttCommand;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.OrmUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 甘特图复制任务：在同一WBS下生成一条相同的暂存任务
 */
public class CopyTaskCommand extends AbstractGanttCommand {

    @Override
    public void execute(GanttCommandContext ctx) {
        GanttRowDataModel rowModel = GanttUtils.getRowDataModel(ctx.getFilterArg().getFilterDataJson());
        DynamicObject task = BusinessDataServiceHelper.loadSingle(Long.parseLong(rowModel.getObjId()), "pmts_task");
        SaveServiceHelper.save(new DynamicObject[] {copy(task)});
        GanttUtils.ganttRefresh(ctx.getView());
    }

    /**
     * 复制为新的暂存对象，编码加后缀 _copy
     */
    static DynamicObject copy(DynamicObject obj) {
        // Clones the loaded object, then marks the clone as a separate record by its number and
        // status.
        DynamicObject copy = (DynamicObject) OrmUtils.clone(obj, false, true);
        // Copying a copy adds the suffix again: T1 becomes T1_copy, then T1_copy_copy.
        copy.set("number", obj.getString("number") + "_copy");
        // Status A is set whatever the source status was.
        copy.set("status", "A");
        return copy;
    }
}
