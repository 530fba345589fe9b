/*
 * Copies a milestone template's tree into a project as WBS nodes and tasks, and checks whether
 * that has already happened. Rows are read in entry order. A "B" row becomes a WBS and is saved at
 * once so later rows can hang under it. Every other row becomes a task that is collected and saved
 * in one batch at the end. Each created record carries the template id in "plantpl", which is what
 * isImport searches for.
 */
package kd.pmc.pmts.business.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 里程碑（计划）模板读入项目：模板的 WBS、里程碑与任务行生成项目的 WBS 与任务
 */
public class MileStoneTplHelper {
    /**
     * Entity key of the milestone template loaded by id.
     */
    private static final String TPL = "pmpd_milestonetpl";

    private MileStoneTplHelper() {
    }

    /** 模板是否已读入该项目 */
    public static boolean isImport(long tplId, long projectId) {
        // One filter, project plus template, is checked against both tasks and WBS.
        QFilter filter = new QFilter("projectnum", "=", projectId).and("plantpl", "=", tplId);
        // True as soon as any task or any WBS exists from this template for the project.
        return QueryServiceHelper.exists("pmts_task", filter.toArray()) || QueryServiceHelper.exists("pmts_wbs", filter.toArray());
    }

    /** 按模板树的行（B WBS，A 里程碑，C 任务）生成项目的 WBS 与任务，下级挂在上级 WBS 下 */
    public static void importTplDatas(IFormView view, long tplId, long projectId) {
        // Both the template and the project must exist, because their fields are read without null
        // checks.
        DynamicObject tpl = BusinessDataServiceHelper.loadSingle(tplId, TPL);
        DynamicObject project = BusinessDataServiceHelper.loadSingle(projectId, "pmpd_project");
        Map<Object, DynamicObject> wbsByRow = new HashMap<>();
        List<DynamicObject> tasks = new ArrayList<>();
        // The sequence runs across all rows of every type, so WBS and task numbers share one
        // series.
        int seq = 0;
        for (DynamicObject row : tpl.getDynamicObjectCollection("treeentryentity")) {
            seq++;
            // Example: project number "P1" and the third row give "P1-03"; from row 100 on, the
            // suffix has three digits.
            String number = project.getString("number") + "-" + String.format("%02d", seq);
            // A parent is found only if its WBS row came earlier in the entry order; otherwise the
            // record gets a null parent WBS.
            DynamicObject parentWbs = wbsByRow.get(row.get("pid"));
            String type = row.getString("biztype");
            if ("B".equals(type)) {
                DynamicObject wbs = BusinessDataServiceHelper.newDynamicObject("pmts_wbs");
                wbs.set("number", number);
                wbs.set("name", row.getString("wbsname"));
                wbs.set("projectnum", project);
                wbs.set("parent", parentWbs);
                wbs.set("plantpl", tplId);
                wbs.set("status", "A");
                // Saved one by one here so the stored WBS can be set as parent or wbs on later
                // rows.
                SaveServiceHelper.save(new DynamicObject[] {wbs});
                // Keyed by the template row's pk, which is what child rows carry in "pid".
                wbsByRow.put(row.getPkValue(), wbs);
            } else {
                DynamicObject task = BusinessDataServiceHelper.newDynamicObject("pmts_task");
                task.set("number", number);
                // An "A" row is a milestone and takes its milestone name; any other non-"B" type
                // takes the task name.
                task.set("name", "A".equals(type) ? row.getString("milestonename") : row.getString("taskname"));
                // Milestones get schedule type "3" and all other tasks "1".
                task.set("scheduletype", "A".equals(type) ? "3" : "1");
                task.set("plantime", row.getBigDecimal("planperiod"));
                task.set("projectnum", project);
                task.set("wbs", parentWbs);
                task.set("plantpl", tplId);
                task.set("status", "A");
                task.set("executestatus", "1");
                tasks.add(task);
            }
        }
        // All tasks are written in a single save after the loop.
        SaveServiceHelper.save(tasks.toArray(new DynamicObject[0]));
    }
}
