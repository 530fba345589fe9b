/*
 * Turns a line drawn between two Gantt bars into a successor link. The event arguments give both
 * bar ids and the sides the line starts and ends on. The bar ids yield task ids, and the side pair
 * yields a relation code. The source task's successor entry, whose names come from the Gantt data
 * source, gets a new or updated row for the target task. The task is saved, then the chart
 * refreshed.
 */
package kd.pmc.pmts.formplugin.gantt.command;

import com.alibaba.fastjson.JSONObject;

import kd.bd.mpdm.common.gantt.ganttevent.itf.AbstractGanttCommand;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttLinkTaskModel;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmc.pmts.common.helper.TaskScheduleHelper;

/**
 * 横道连线：两条横道之间建立任务的后置关系
 */
public class CrosslineCommand extends AbstractGanttCommand {

    @Override
    public void execute(GanttCommandContext context) {
        // 控件上两条横道连线：事件参数为连线（起止横道id与起止位置）
        GanttLinkTaskModel link = JSONObject.parseObject(context.geteArgs(), GanttLinkTaskModel.class);
        crossLine(link, TaskScheduleHelper.getDataSourceIntoCache(), context.getView().getPageId());
        GanttUtils.ganttRefresh(context.getView());
    }

    /**
     * 按连线保存前置关系：起点横道的任务的后置分录（数据源 postralationflag）记下终点横道的任务与关系类型
     *
     * @param link       横道id为 请求id+对象_类型_任务id_分段id
     * @param dataSource 甘特图数据源
     */
    public void crossLine(GanttLinkTaskModel link, DynamicObject dataSource, String pageId) {
        // For example, a bar id req_obj_type_100_0 gives task id 100.
        long fromId = taskId(link.getFromTaskId());
        long toId = taskId(link.getToTaskId());
        String relation = relation(link.getStartLinePosType(), link.getEndLinePosType());
        // A line from a task to itself, including one between two of its segments, is ignored, and
        // so is a side pair with no code.
        if (fromId == toId || relation == null) {
            return;
        }
        DynamicObject task = BusinessDataServiceHelper.loadSingle(fromId, "pmts_task");
        DynamicObjectCollection entries = task.getDynamicObjectCollection(dataSource.getString("postralationflag"));
        DynamicObject row = null;
        // Scanning every row lets an existing link be updated instead of duplicated. If several
        // rows match, the last one wins.
        for (DynamicObject entry : entries) {
            DynamicObject post = entry.getDynamicObject(dataSource.getString("postentity"));
            if (post != null && ((Number) post.getPkValue()).longValue() == toId) {
                row = entry;
            }
        }
        if (row == null) {
            // A new row is added only when no row already targets this task.
            row = entries.addNew();
            row.set(dataSource.getString("postentity"), BusinessDataServiceHelper.loadSingle(toId, "pmts_task"));
        }
        // The code is written on new and existing rows alike, so redrawing the line from other
        // sides replaces the relation type.
        row.set(dataSource.getString("postralation"), relation);
        SaveServiceHelper.save(new DynamicObject[] {task});
    }

    private static long taskId(String barId) {
        String[] parts = barId.split("_");
        // The task id is the second-to-last part after splitting on underscores, which needs at
        // least two parts.
        return Long.parseLong(parts[parts.length - 2]);
    }

    /** 连线起止位置对应的关系：1 完成-开始，2 完成-完成，3 开始-开始，4 开始-完成 */
    private static String relation(String start, String end) {
        // For example, right to left gives 1 and left to right gives 4. Any other side value gives
        // null.
        if ("right".equals(start)) {
            return "left".equals(end) ? "1" : "right".equals(end) ? "2" : null;
        }
        if ("left".equals(start)) {
            return "left".equals(end) ? "3" : "right".equals(end) ? "4" : null;
        }
        return null;
    }
}
