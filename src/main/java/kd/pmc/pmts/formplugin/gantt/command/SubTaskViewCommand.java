/*
 * Shows the clicked task's split segments read-only. It opens pmts_task_subsection as a modal bill
 * in view status, with the row's object id as the pk. No close callback is set, so the Gantt is
 * not refreshed afterwards.
 */
package kd.pmc.pmts.formplugin.gantt.command;

import kd.bd.mpdm.common.gantt.ganttevent.itf.AbstractGanttCommand;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;

/**
 * 待办任务查看子任务：查看任务的分段
 */
public class SubTaskViewCommand extends AbstractGanttCommand {

    @Override
    public void execute(GanttCommandContext ctx) {
        GanttRowDataModel rowModel = GanttUtils.getRowDataModel(ctx.getFilterArg().getFilterDataJson());
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("pmts_task_subsection");
        // The row's object id must be numeric text; Long.parseLong throws otherwise.
        showParameter.setPkId(Long.parseLong(rowModel.getObjId()));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setStatus(OperationStatus.VIEW);
        ctx.getView().showForm(showParameter);
    }
}
