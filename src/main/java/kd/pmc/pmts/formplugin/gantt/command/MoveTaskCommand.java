/*
 * Moves a task one place up or down among tasks with the same parent. Sibling ids are collected in
 * display order from the page's cached row list. The clicked task is swapped with its neighbour,
 * and every sibling's orderno is rewritten to its 1-based position in the new order, then the
 * tasks are saved and the Gantt refreshed.
 */
package kd.pmc.pmts.formplugin.gantt.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bd.mpdm.common.gantt.ganttevent.itf.AbstractGanttCommand;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.util.GanttCacheUtils;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 任务上移（upTask）/下移（downTask）：与同一上级下相邻的任务交换顺序，按显示顺序重排序号 orderno
 */
public class MoveTaskCommand extends AbstractGanttCommand {

    @SuppressWarnings("unchecked")
    @Override
    public void execute(GanttCommandContext ctx) {
        GanttRowDataModel rowModel = GanttUtils.getRowDataModel(ctx.getFilterArg().getFilterDataJson());
        List<GanttRowDataModel> dataList = (List<GanttRowDataModel>) GanttCacheUtils.getCacheBigObject(ctx.getView().getPageId(), "dataList");
        List<Long> ids = new ArrayList<>();
        for (GanttRowDataModel row : dataList) {
            // Only pmts_task rows with the same parent object id count as siblings. Objects.equals
            // lets two null parents match, so top-level tasks are ordered together.
            if ("pmts_task".equals(row.getEntityFlag()) && Objects.equals(row.getParentObjId(), rowModel.getParentObjId())) {
                ids.add(Long.parseLong(row.getObjId()));
            }
        }
        int index = ids.indexOf(Long.parseLong(rowModel.getObjId()));
        // Any event name other than upTask moves the task down.
        int other = "upTask".equals(ctx.getEventName()) ? index - 1 : index + 1;
        // Nothing is saved when the row is not found, the first sibling is moved up, or the last
        // is moved down. Example: with ids [11,12,13], upTask on 11 gives other = -1.
        if (index < 0 || other < 0 || other >= ids.size()) {
            return;
        }
        // Example: with ids [11,12,13], downTask on 12 swaps positions 1 and 2, giving [11,13,12].
        Collections.swap(ids, index, other);
        DynamicObject[] tasks = BusinessDataServiceHelper.load("pmts_task", "id,orderno", new QFilter("id", "in", ids).toArray());
        for (DynamicObject task : tasks) {
            // Continuing the example, orderno becomes 11→1, 13→2, 12→3. Any earlier gaps or
            // duplicate ordernos among siblings are replaced by 1..n.
            task.set("orderno", ids.indexOf(task.getLong("id")) + 1);
        }
        SaveServiceHelper.save(tasks);
        GanttUtils.ganttRefresh(ctx.getView());
    }
}
