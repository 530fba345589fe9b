/*
 * Makes at most one summary bar for a group row, using the time range its children left in the
 * context under the row's object id.
 */
package kd.bd.mpdm.common.gantt.ganttmodel.composite;

import java.util.Map;

import kd.bd.mpdm.common.gantt.enums.GanttCrossObjectEnum;
import kd.bd.mpdm.common.gantt.enums.GanttCrossTypeEnum;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCrossModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskModel;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 分组行的汇总横道：从下级横道的最早开始到最晚结束
 */
public class GanttGroupComponent extends AbstractGanttRowComponent {
    public GanttGroupComponent(DynamicObject dynobj, GanttBuildContext context, GanttRowDataModel row) {
        super(dynobj, context, row);
    }

    @Override
    public void createGanttModel() {
        Long[] range = context.getGroupTime(row.getObjId());
        // A group whose range is still open at either end gets no bar, for example a WBS with no
        // dated task below it.
        if (range[0] == null || range[1] == null) {
            return;
        }
        for (Map.Entry<String, GanttCrossModel> entry : context.getmGanttViewSchemModel().getCorssSet().entrySet()) {
            GanttCrossModel cross = entry.getValue();
            // Only the first setting that is a task plan bar is used, and the return after adding
            // it keeps the bar count at one. If no setting matches, the row has no bar.
            if (GanttCrossObjectEnum.TASK.getValue().equals(cross.getCrossObjType())
                    && GanttCrossTypeEnum.PLAN.getValue().equals(cross.getCrossType())) {
                GanttTaskModel bar = new GanttTaskModel();
                bar.setCrossId(entry.getKey());
                bar.setCrossObj(cross.getCrossObjType());
                bar.setCrossType(cross.getCrossType());
                bar.setCrossObjName(cross.getCrossName());
                bar.setBarColor(cross.getCrossColorVal());
                // The id is request id + "group_" + object id, which keeps it apart from task bar
                // ids built from the cross type and object id.
                bar.setTaskId(context.getRequestId() + "group_" + row.getObjId());
                bar.setParentObjId(row.getObjId());
                bar.setGroupId(row.getId());
                bar.setLeftLine(false);
                bar.setRightLine(false);
                // The bar spans exactly the range the children accumulated.
                bar.setStartDate(range[0]);
                bar.setEndDate(range[1]);
                ganttTaskModel.add(bar);
                return;
            }
        }
    }
}
