/*
 * Moves a task in time when its Gantt bar is dragged. The bar is found by id in the page's cached
 * bar list. The distance it moved is worked out, and the task's start and end fields named by that
 * bar are shifted by that distance, so the duration stays the same. Every split-segment row's
 * dates are shifted by the same amount, then the task is saved and the Gantt refreshed.
 */
package kd.pmc.pmts.formplugin.gantt.command;

import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bd.mpdm.common.gantt.ganttevent.itf.AbstractGanttCommand;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskModel;
import kd.bd.mpdm.common.gantt.util.GanttCacheUtils;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 横道拖拽：横道的开始、结束字段按拖到的开始日期平移，工期不变，拆分段一起平移
 */
public class DragPmtsTaskCommand extends AbstractGanttCommand {

    @Override
    public void execute(GanttCommandContext ctx) {
        JSONObject args = JSONObject.parseObject(ctx.geteArgs());
        GanttTaskModel bar = findBar(ctx.getView().getPageId(), args.getString("taskId"));
        // A bar with no mapped start field cannot be tied to a task date, so the drag is ignored.
        if (bar == null || bar.getStarttimeToField() == null) {
            return;
        }
        // The bar's parent object id is the task's pk; a segment bar therefore moves its whole
        // task.
        DynamicObject task = BusinessDataServiceHelper.loadSingle(Long.parseLong(bar.getParentObjId()), "pmts_task");
        Date start = args.getDate("startDate");
        Date oldStart = task.getDate(bar.getStarttimeToField());
        Date oldEnd = task.getDate(bar.getEndtimeToField());
        // 按横道自身的移动量平移任务（拆分段的横道也带着整个任务移动）
        long shift = start.getTime() - (bar.getStartDate() != null ? bar.getStartDate() : oldStart == null ? start.getTime() : oldStart.getTime());
        // The shift is the dropped start minus the bar's own start. Without a bar start, the
        // stored task start is used; if that is also empty, the shift is zero. Example: bar start
        // 1000 dropped at 1500 gives a shift of 500, so a task start of 900 and end of 2000 become
        // 1400 and 2500. Empty start or end fields stay empty.
        if (oldStart != null) {
            task.set(bar.getStarttimeToField(), new Date(oldStart.getTime() + shift));
        }
        if (oldEnd != null) {
            task.set(bar.getEndtimeToField(), new Date(oldEnd.getTime() + shift));
        }
        shiftSubsections(task, shift);
        SaveServiceHelper.save(new DynamicObject[] {task});
        GanttUtils.ganttRefresh(ctx.getView());
    }

    /**
     * 任务的拆分段随任务平移
     */
    static void shiftSubsections(DynamicObject task, long shift) {
        // Each row of subsectionentry has both of its date fields moved by the same shift as the
        // task. An empty date is left empty.
        for (DynamicObject row : task.getDynamicObjectCollection("subsectionentry")) {
            for (String field : new String[] {"subplanstartdate", "subsubplanenddate"}) {
                if (row.getDate(field) != null) {
                    row.set(field, new Date(row.getDate(field).getTime() + shift));
                }
            }
        }
    }

    /**
     * 缓存的横道中按横道id查找
     */
    @SuppressWarnings("unchecked")
    static GanttTaskModel findBar(String pageId, String taskId) {
        // Scans the bar list cached under the page id and the key taskDataList, and returns the
        // first bar whose id equals the one given. If no bar matches, it returns null, and execute
        // then does nothing.
        for (GanttTaskModel bar : (List<GanttTaskModel>) GanttCacheUtils.getCacheBigObject(pageId, "taskDataList")) {
            if (bar.getTaskId().equals(taskId)) {
                return bar;
            }
        }
        return null;
    }
}
