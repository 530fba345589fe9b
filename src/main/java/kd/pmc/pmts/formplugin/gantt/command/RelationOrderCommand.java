/*
 * Opens the bind-order form as a modal for the clicked task. It passes the task id, the project,
 * the creating org and the plan type as custom parameters. The Gantt is refreshed only if the form
 * returns data.
 */
package kd.pmc.pmts.formplugin.gantt.command;

import java.util.Collections;

import kd.bd.mpdm.common.gantt.ganttevent.itf.AbstractGanttCommand;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.pmc.pmts.common.util.BindOrderUtils;

/**
 * 交付物关联：为任务打开绑定工单界面，绑定后刷新甘特图
 */
public class RelationOrderCommand extends AbstractGanttCommand implements ICloseCallBack {

    @Override
    public void execute(GanttCommandContext ctx) {
        GanttRowDataModel rowModel = GanttUtils.getRowDataModel(ctx.getFilterArg().getFilterDataJson());
        IFormView view = ctx.getView();
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("fmm_bindorder_form");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The task id goes in as a one-element list, so the form receives a list even for a single
        // task.
        showParameter.setCustomParam("task", Collections.singletonList(rowModel.getObjId()));
        showParameter.setCustomParam("type", "add_task");
        showParameter.setCustomParam("project", BindOrderUtils.getProjectId(view));
        // The creating org is whatever the page cached under verifyOrg; it is null if nothing was
        // cached.
        showParameter.setCustomParam("createOrg", view.getPageCache().get("verifyOrg"));
        Object planType = GanttUtils.getFilterValue("plantype.id", view.getPageId());
        // When no plan type is set in the Gantt filter, 0L is passed instead of null.
        showParameter.setCustomParam("planType", planType == null ? 0L : planType);
        showParameter.setCloseCallBack(new CloseCallBack(this.getClass().getName(), "relationOrder"));
        view.showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // A close without return data, such as a cancel, leaves the chart as it is.
        if (closedCallBackEvent.getReturnData() != null) {
            GanttUtils.ganttRefresh(closedCallBackEvent.getView());
        }
    }
}
