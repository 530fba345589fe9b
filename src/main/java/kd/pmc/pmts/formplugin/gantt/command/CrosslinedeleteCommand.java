/*
 * Removes the successor links around a task. The right-clicked task's own successor entry is
 * cleared and saved, then deleteRelations drops the rows in other tasks that point to it.
 * deleteRelations is also used by the task and WBS delete commands, which call it after their
 * deletes.
 */
package kd.pmc.pmts.formplugin.gantt.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bd.mpdm.common.gantt.ganttevent.itf.AbstractGanttCommand;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmc.pmts.common.helper.TaskScheduleHelper;

/**
 * 横道右键删除关系：删除该任务的后置关系，以及其他任务指向它的关系
 */
public class CrosslinedeleteCommand extends AbstractGanttCommand {

    @Override
    public void execute(GanttCommandContext ctx) {
        GanttRowDataModel rowModel = GanttUtils.getRowDataModel(ctx.getFilterArg().getFilterDataJson());
        long taskId = Long.parseLong(rowModel.getObjId());
        DynamicObject task = BusinessDataServiceHelper.loadSingle(taskId, "pmts_task");
        // Clearing the whole entry removes every outgoing link in one save.
        task.getDynamicObjectCollection(TaskScheduleHelper.getDataSourceIntoCache().getString("postralationflag")).clear();
        SaveServiceHelper.save(new DynamicObject[] {task});
        deleteRelations(Collections.singletonList(taskId));
        GanttUtils.ganttRefresh(ctx.getView());
    }

    /**
     * 删除其他任务后置分录（数据源 postralationflag）中指向这些任务的行
     */
    static void deleteRelations(Collection<Long> taskIds) {
        DynamicObject dataSource = TaskScheduleHelper.getDataSourceIntoCache();
        String entry = dataSource.getString("postralationflag");
        String postEntity = dataSource.getString("postentity");
        List<Long> ids = new ArrayList<>(taskIds);
        // Only tasks with a row pointing at one of the ids are loaded, and only with their id and
        // the entry's target field.
        DynamicObject[] tasks = BusinessDataServiceHelper.load("pmts_task", "id," + entry + "." + postEntity,
                new QFilter(entry + "." + postEntity, "in", ids).toArray());
        for (DynamicObject task : tasks) {
            // Rows with no target are removed too, along with rows that target any of the ids.
            task.getDynamicObjectCollection(entry).removeIf(row -> row.getDynamicObject(postEntity) == null
                    || ids.contains(((Number) row.getDynamicObject(postEntity).getPkValue()).longValue()));
        }
        // The save is skipped when no task pointed at the ids.
        if (tasks.length > 0) {
            SaveServiceHelper.save(tasks);
        }
    }
}
