/*
 * Opens, read-only, the segment details of the Gantt row the user selected. It reads the row's
 * object id and loads the same task fields the split command loads. A zero duration or a missing
 * planned date gives the same "no details" tip, and a milestone gets its own tip. Only schedule
 * type "1" opens the segment form, modal and in VIEW status. No finish-percent check is made, and
 * no close callback is set, so closing the dialog leaves the Gantt as it is.
 */
package kd.pmc.pmts.formplugin.gantt.command;

import java.math.BigDecimal;

import kd.bd.mpdm.common.gantt.ganttevent.itf.AbstractGanttCommand;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 甘特图：查看任务拆分详情
 *
 */
public class TaskSplitViewCommand extends AbstractGanttCommand {

    /**
     * Public so other code can match this command by number; getCommondNumber returns it.
     */
    public static final String TASKSPLITVIEW = "tasksplitview";


    @Override
    public void execute(GanttCommandContext ctx) {
        // 获取行数据
        String json = ctx.getFilterArg().getFilterDataJson();
        GanttRowDataModel rowModel = GanttUtils.getRowDataModel(json);
        // 获取选中的任务ID
        String taskid = rowModel.getObjId();
        // 动态打开任务分段详情
        showTaskSplitForm(ctx.getView(), Long.parseLong(taskid));
    }


    /**
     *  展示动态表单
     *
     * @param view        视图
     * @param taskid      任务ID
     */
    private void showTaskSplitForm(IFormView view, Long taskid) {
        // finishpercent is fetched but not examined here, so fully completed tasks can still show
        // their segments.
        DynamicObject dynObj = QueryServiceHelper.queryOne("pmts_task",
                "plantime,planstartdate,planenddate,scheduletype,finishpercent", new QFilter("id", "=", taskid).toArray());
        // compareTo ignores scale, so 0.00 also counts as zero duration.
        BigDecimal plantime = dynObj.getBigDecimal("plantime");
        // 工期为0，无拆分详情
        if (plantime.compareTo(BigDecimal.ZERO) == 0) {
            // The zero-duration case and the missing-date case share this message key.
            view.showTipNotification(ResManager.loadKDString("无拆分详情。", "TaskSplitViewCommand_1", "mmc-fmm-formplugin", new Object[0]));
            return;
        }
        // 计划开始结束时间有空的数据无拆分详情
        if (dynObj.getDate("planstartdate") == null || dynObj.getDate("planenddate") == null) {
            view.showTipNotification(ResManager.loadKDString("无拆分详情。", "TaskSplitViewCommand_1", "mmc-fmm-formplugin", new Object[0]));
            return;
        }
        // 重新判断排程类型，工期的排程方式
        String scheduletype = dynObj.getString("scheduletype");
        // 工期：打开工期分段动态表单
        if (StringUtils.equals(scheduletype,"1")) {
            // Other schedule types, apart from "3", end silently without opening anything.
            BillShowParameter showParameter = new BillShowParameter();
            // 分段动态表单
            showParameter.setFormId("pmts_task_subsection");
            showParameter.setPkId(taskid);
            // 模态打开
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            // 单据显示为查看
            showParameter.setStatus(OperationStatus.VIEW);
            // No close callback is set; since the form is view-only, nothing needs refreshing when
            // it closes.
            view.showForm(showParameter);
        }
        // 里程碑无拆分详情
        else if (StringUtils.equals(scheduletype,"3")){
            view.showTipNotification(ResManager.loadKDString("里程碑无拆分详情。", "TaskSplitViewCommand_2", "mmc-fmm-formplugin", new Object[0]));
        }
    }

    @Override
    public String getCommondName() {
        // Reuses the static caption from getName, so the menu text and any external caller share
        // one resource key.
        return getName().toString();
    }

    /**
     * Static so that the caption can be obtained without creating a command instance.
     */
    public static LocaleString getName() {
        return ResManager.getLocaleString("任务拆分详情", "TaskSplitViewCommand_0", "mmc-fmm-formplugin");
    }

    @Override
    public String getCommondNumber() {
        return TASKSPLITVIEW;
    }
}
