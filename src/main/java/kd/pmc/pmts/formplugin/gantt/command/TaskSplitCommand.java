/*
 * Runs the "split task" action from the Gantt right-click menu. It takes the selected row's object
 * id from the filter JSON and loads that task's planned duration, planned dates, schedule type and
 * finish percent. It then either shows a tip saying why the task cannot be split, or opens the
 * segment form as a modal dialog. That dialog carries a close callback that points back to this
 * class. When the dialog closes, closedCallBack runs the view's "refresh" operation so the Gantt
 * shows the new segments.
 */
package kd.pmc.pmts.formplugin.gantt.command;

import java.math.BigDecimal;

import kd.bd.mpdm.common.gantt.ganttevent.itf.AbstractGanttCommand;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 甘特图右键功能任务拆分
 *
 */
public class TaskSplitCommand extends AbstractGanttCommand implements ICloseCallBack {

    /**
     * Action id attached to the close callback; closedCallBack does not inspect it, so any close
     * routed to this class triggers a refresh.
     */
    private static final String TASKSPLIT = "tasksplit";

    @Override
    public void execute(GanttCommandContext ctx) {
        String json = ctx.getFilterArg().getFilterDataJson();
        GanttRowDataModel rowModel = GanttUtils.getRowDataModel(json);
        // 获取拆分的任务ID
        String taskid = rowModel.getObjId();
        // Long.parseLong throws NumberFormatException when the row's object id is empty or not
        // numeric.
        showTaskSplitForm(ctx.getView(), Long.parseLong(taskid));
    }

    /**
     *  展示任务拆分动态表单
     *
     * @param view        静态表单视图
     * @param taskid      任务ID
     */
    private void showTaskSplitForm(IFormView view, Long taskid) {
        // The checks below run in a fixed order (duration, dates, progress, schedule type). The
        // first one that fails shows its tip and returns, so only one message ever appears.
        DynamicObject dynObj = QueryServiceHelper.queryOne("pmts_task",
                "plantime,planstartdate,planenddate,scheduletype,finishpercent", new QFilter("id", "=", taskid).toArray());
        // compareTo ignores scale, so a stored 0.00 counts as zero in the next check, just as 0
        // does.
        BigDecimal plantime = dynObj.getBigDecimal("plantime");
        // 工期为0，不可拆分
        if (plantime.compareTo(BigDecimal.ZERO) == 0) {
            view.showTipNotification(ResManager.loadKDString("无工期任务不需拆分。", "PmtsTaskBillPlugin_11", "mmc-fmm-formplugin", new Object[0]));
            return;
        }
        // 计划开始结束时间有空的数据没法拆分
        if (dynObj.getDate("planstartdate") == null || dynObj.getDate("planenddate") == null) {
            view.showTipNotification(ResManager.loadKDString("任务计划开始日期或计划结束日期为空不能拆分。", "PmtsTaskBillPlugin_12", "mmc-fmm-formplugin", new Object[0]));
            return;
        }
        // 进度100%无需拆分
        BigDecimal finishpercent = dynObj.getBigDecimal("finishpercent");
        // compareTo also matches 100.00. Values other than exactly 100 fall through to the
        // schedule-type check.
        if (finishpercent.compareTo(new BigDecimal(100)) == 0) {
            view.showTipNotification(ResManager.loadKDString("任务实际完成进度已达100%，无需拆分。", "PmtsTaskBillPlugin_13", "mmc-fmm-formplugin", new Object[0]));
            return;
        }
        // 重新判断排程类型，工期的排程方式
        String scheduletype = dynObj.getString("scheduletype");
        // 工期：打开工期分段动态表单
        if (StringUtils.equals(scheduletype,"1")) {
            // Only schedule type "1" opens a form and type "3" gets a tip. Any other type ends the
            // method with no form and no message.
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId("pmts_task_subsection");
            // The segment form is opened on the same task record, keyed by the task id.
            showParameter.setPkId(taskid);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            // 动态设置页面的关闭回调
            CloseCallBack closeCallBack = new CloseCallBack(this.getClass().getName(), TASKSPLIT);
            showParameter.setCloseCallBack(closeCallBack);
            view.showForm(showParameter);
        }
        // 里程碑不可拆分
        else if (StringUtils.equals(scheduletype,"3")){
            view.showTipNotification(ResManager.loadKDString("里程碑不需拆分。", "PmtsTaskBillPlugin_10", "mmc-fmm-formplugin", new Object[0]));
            return;
        }

    }

    /**
     * 关闭任务拆分动态表单回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // 更新甘特图
        closedCallBackEvent.getView().invokeOperation("refresh");
    }

    @Override
    public String getCommondName() {
        // Caption shown in the right-click menu, loaded from the resource bundle so it follows the
        // user's language.
        return ResManager.loadKDString("任务拆分", "TaskSplitCommand_0", "mmc-fmm-formplugin", new Object[0]);
    }

    @Override
    public String getCommondNumber() {
        return "copy";
    }
}
