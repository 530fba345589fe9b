/*
 * Opens the clicked row's bill in a new main tab, in edit status. The row's entity flag is used as
 * the form id and its object id as the pk. The Gantt is refreshed whenever that tab closes, so
 * changes saved there show on the chart.
 */
package kd.pmc.pmts.formplugin.gantt.command;

import kd.bd.mpdm.common.gantt.ganttevent.itf.AbstractGanttCommand;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.pmc.pmts.common.util.ShowFormUtils;

/**
 * 任务编辑：打开行的单据编辑，关闭后刷新甘特图
 */
public class PmtsTaskEditCommand extends AbstractGanttCommand implements ICloseCallBack {

    @Override
    public void execute(GanttCommandContext ctx) {
        GanttRowDataModel rowModel = GanttUtils.getRowDataModel(ctx.getFilterArg().getFilterDataJson());
        BillShowParameter showParameter = ShowFormUtils.assembleShowBillParam(rowModel.getEntityFlag(), Long.parseLong(rowModel.getObjId()), null,
                new CloseCallBack(this.getClass().getName(), "editRow"), ShowType.MainNewTabPage);
        // Edit status is set after the parameter is assembled, overriding the status the helper
        // sets, if any.
        showParameter.setStatus(OperationStatus.EDIT);
        ctx.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Refreshes on every close, including when the bill was closed without saving.
        GanttUtils.ganttRefresh(closedCallBackEvent.getView());
    }
}
