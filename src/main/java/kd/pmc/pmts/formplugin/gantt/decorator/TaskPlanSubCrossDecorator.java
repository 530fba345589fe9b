/*
 * Plan-view decorator whose sub-task handling passes straight to the cross-subsection logic
 * inherited from its parent decorator.
 */
package kd.pmc.pmts.formplugin.gantt.decorator;

import java.util.List;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskModel;

/**
 * @description: 任务跨阶段视图装饰者
 */
public class TaskPlanSubCrossDecorator extends TaskSubCrossDecorator {

    @Override
    public void decoratorSubTask(GanttTaskModel ganttTaskModel, List<GanttTaskModel> subsectionTasks) {
        // Passes both arguments unchanged; no filtering or extra processing happens at this level.
        super.getTaskSubsectionCross(ganttTaskModel, subsectionTasks);
    }
}
