/*
 * Opens the resource-readiness report as a modal dialog for one project task. The task id comes
 * from the "taskEntryId" property of the command arguments; when that is empty, it falls back to
 * the selected Gantt row's object id. The report is pre-filtered by the project bound to the
 * current view, by that task, and by the dimension radio value "1". If neither source gives an id,
 * nothing is shown.
 */
package kd.pmc.pmts.formplugin.gantt.command;

import com.alibaba.fastjson.JSONObject;

import kd.bd.mpdm.common.gantt.ganttevent.itf.AbstractGanttCommand;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.report.ReportShowParameter;
import kd.pmc.pmts.common.util.BindOrderUtils;

public class ViewResourceDetailCommand extends AbstractGanttCommand {

    @Override
    public void execute(GanttCommandContext ctx) throws KDBizException {
        String args = ctx.geteArgs();
        JSONObject object = JSONObject.parseObject(args);
        String taskId = object.getString("taskEntryId");
        // The explicit argument takes priority; the selected row is consulted only when the
        // argument is absent or empty.
        if(StringUtils.isEmpty(taskId)){
            String json = ctx.getFilterArg().getFilterDataJson();
            GanttRowDataModel rowModel = GanttUtils.getRowDataModel(json);
            // 获取选中行的任务ID
            taskId = rowModel.getObjId();
        }
        // Guards the case where the row also gives no id; Long.parseLong below would fail on an
        // empty string.
        if(StringUtils.isNotEmpty(taskId)){
            ReportShowParameter report = new ReportShowParameter();
            report.setFormId("pom_resready");
            report.getOpenStyle().setShowType(ShowType.Modal);

            ReportQueryParam queryParam = new ReportQueryParam();
            FilterInfo filter = queryParam.getFilter();
            // The project filter value is derived from the current Gantt view, not from the task
            // itself.
            filter.addFilterItem("projectfilter", BindOrderUtils.getProjectId(ctx.getView()));
            filter.addFilterItem("projecttaskfilter", Long.parseLong(taskId));
            filter.addFilterItem("dimenradiogroup", "1");
            report.setQueryParam(queryParam);

            // Shown from the command's own view, so the report opens over the Gantt page.
            ctx.getView().showForm(report);
        }
    }

    @Override
    public String getCommondNumber() {
        return ResManager.loadKDString("资源详情", "ViewResourceDetailCommand_0", "mmc-fmm-formplugin", new Object[0]);
    }

    @Override
    public String getCommondName() {
        return "viewResourceDetail";
    }
}
