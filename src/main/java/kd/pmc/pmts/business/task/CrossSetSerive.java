/*
 * Strategy for filling one kind of Gantt bar, such as plan or actual, from a task record.
 */
package kd.pmc.pmts.business.task;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskModel;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 按横道类型设置任务横道的数据（日期等）
 */
public interface CrossSetSerive {

    /**
     * Writes this bar type's start and end times from the task onto the bar model.
     */
    void setCrossData(DynamicObject task, GanttTaskModel ganttTaskModel, GanttBuildContext context);
}
