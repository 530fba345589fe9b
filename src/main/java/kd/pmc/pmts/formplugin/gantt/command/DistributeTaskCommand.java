/*
 * Lets a user pick a responsible person for a task from the Gantt right-click menu, in two steps
 * joined by the page cache. execute stores the clicked row's object id and opens the user list.
 * closedCallBack runs when that list closes; it loads the task by the cached id, sets the first
 * chosen user, saves and refreshes the Gantt.
 */
package kd.pmc.pmts.formplugin.gantt.command;

import kd.bd.mpdm.common.gantt.ganttevent.itf.AbstractGanttCommand;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 任务右键分配：选择人员作为任务的负责人
 */
public class DistributeTaskCommand extends AbstractGanttCommand implements ICloseCallBack {

    /**
     * Serves as both the page-cache key for the task id and the action id of the close callback.
     */
    private static final String DISTRIBUTE = "distributeTask";

    @Override
    public void execute(GanttCommandContext ctx) {
        GanttRowDataModel rowModel = GanttUtils.getRowDataModel(ctx.getFilterArg().getFilterDataJson());
        // The callback is a separate event, so the id must be kept in the view's page cache. The
        // cache holds a string, which closedCallBack turns back into a long.
        ctx.getView().getPageCache().put(DISTRIBUTE, rowModel.getObjId());
        ListShowParameter showParameter = ShowFormHelper.createShowListForm("bos_user", false);
        showParameter.setCloseCallBack(new CloseCallBack(this.getClass().getName(), DISTRIBUTE));
        ctx.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        ListSelectedRowCollection rows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        // Closing the list without choosing anyone gives null or empty rows, and the task is left
        // unchanged.
        if (rows == null || rows.isEmpty()) {
            return;
        }
        IFormView view = closedCallBackEvent.getView();
        DynamicObject task = BusinessDataServiceHelper.loadSingle(Long.parseLong(view.getPageCache().get(DISTRIBUTE)), "pmts_task");
        // Only the first selected row is used, even if several users were chosen.
        task.set("responsperson", BusinessDataServiceHelper.loadSingle(rows.get(0).getPrimaryKeyValue(), "bos_user"));
        SaveServiceHelper.save(new DynamicObject[] {task});
        // Refreshes after the save so the chart shows the new responsible person.
        GanttUtils.ganttRefresh(view);
    }
}
