/*
 * Builds the project difference rows from the current-plan tasks of the two projects chosen in the
 * filter. Each project's tasks are sorted by WBS number and then task number. Each project-one
 * task is followed by every project-two task with exactly the same name, and those are removed
 * from project two's list as they are placed. What remains of project two is appended at the end,
 * so each task of either project appears exactly once.
 */
package kd.pmc.pmts.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import static kd.pmc.pmts.report.ReportRowValues.getName;
import static kd.pmc.pmts.report.ReportRowValues.getNumber;

/**
 * 项目差异进度分析报表数据插件：项目1的每个任务之后紧跟项目2的同名任务，项目2其余任务在最后
 */
public class ProjectPlanContrastRptListDataPlugin extends AbstractReportListDataPlugin {

    private static final String REPORT_FORM = "pmts_plancontrast_rpt";

    private static final String TASK_FIELDS = "id,number,name,projectnum,wbs,plantype,planarea,trade,durationunit,plantime,"
            + "planstartdate,planenddate,responsperson,responsorg";

    @Override
    public DynamicObjectCollection query(ReportQueryParam queryParam, Object selectedObj) {
        FilterInfo filter = queryParam.getFilter();
        List<DynamicObject> tasksOne = getProjectTasks(filter.getDynamicObject("project"));
        List<DynamicObject> tasksTwo = getProjectTasks(filter.getDynamicObject("projecttwo"));

        DynamicObjectCollection rows = new DynamicObject(EntityMetadataCache.getDataEntityType(REPORT_FORM))
                .getDynamicObjectCollection("reportrows");
        for (DynamicObject task : tasksOne) {
            addRow(rows, task);
            String taskName = task.getString("name");
            // The iterator's remove lets matches be dropped during the scan, so a project-two task
            // follows only the first project-one task with its name. Example: one [A,B] and two
            // [B,C,A] give A1, A2, B1, B2, C2.
            for (Iterator<DynamicObject> it = tasksTwo.iterator(); it.hasNext(); ) {
                DynamicObject other = it.next();
                // The match is exact, case-sensitive equality of names; numbers and WBS are not
                // compared.
                if (taskName.equals(other.getString("name"))) {
                    addRow(rows, other);
                    it.remove();
                }
            }
        }
        tasksTwo.forEach(task -> addRow(rows, task));
        return rows;
    }

    /**
     * 项目当前计划（非版本）的任务，按WBS编码、任务编码排序
     */
    private List<DynamicObject> getProjectTasks(DynamicObject project) {
        QFilter projectFilter = new QFilter("projectnum", "=", project.getPkValue());
        // A version of 0 or null marks a task of the current plan rather than a version copy.
        QFilter versionFilter = new QFilter("version", "=", 0L).or(new QFilter("version", "is null", null));
        DynamicObject[] taskObjs = BusinessDataServiceHelper.load("pmts_task", TASK_FIELDS,
                new QFilter[]{projectFilter, versionFilter});
        Arrays.sort(taskObjs, Comparator.comparing((DynamicObject task) -> getNumber(task.get("wbs")))
                .thenComparing(task -> task.getString("number")));
        // A resizable copy is returned because query removes matched tasks from it; the list view
        // from Arrays.asList does not support remove.
        return new ArrayList<>(Arrays.asList(taskObjs));
    }

    private void addRow(DynamicObjectCollection rows, DynamicObject task) {
        DynamicObject row = rows.addNew();
        row.set("projectnum", getNumber(task.get("projectnum")));
        // Unlike the version report, the numbers here are shown exactly as stored, with no '&'
        // cut.
        row.set("wbsno", getNumber(task.get("wbs")));
        row.set("wbsname", getName(task.get("wbs")));
        row.set("taskno", task.getString("number"));
        row.set("taskname", task.getString("name"));
        row.set("plantype", getName(task.get("plantype")));
        row.set("planarea", getName(task.get("planarea")));
        row.set("trade", getName(task.get("trade")));
        row.set("durationunit", getName(task.get("durationunit")));
        row.set("plantime", task.getBigDecimal("plantime"));
        row.set("planstartdate", task.getDate("planstartdate"));
        row.set("planenddate", task.getDate("planenddate"));
        row.set("responsperson", getName(task.get("responsperson")));
        row.set("responsorg", getName(task.get("responsorg")));
        // The task's pk is carried in the row alongside the display values.
        row.set("taskid", task.getPkValue());
    }
}
