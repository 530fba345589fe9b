/*
 * Builds the version comparison rows. The tasks of each version chosen in the filter are loaded
 * into a map keyed by task number with any part from '&' on removed. The report then walks the
 * union of both key sets and adds version one's row followed by version two's row for each key.
 * Key order is version one's tasks sorted by WBS number and then task number, followed by version
 * two's tasks absent from version one. A task found in only one version yields a single row.
 */
package kd.pmc.pmts.report;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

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
 * 描述： 版本对比报表数据插件：两个版本的任务按任务编码逐行对照（版本1在前，版本2在后）；
 * 版本中的副本编码为“原编码&版本编码”，按原编码对照
 */
public class GanttVersionRptListDataPlugin extends AbstractReportListDataPlugin {

    /**
     * The report entity whose reportrows collection supplies the row type.
     */
    private static final String REPORT_FORM = "pmts_versioncompare_rpt";

    /**
     * Only these fields are loaded for each task; addRow reads from no others.
     */
    private static final String TASK_FIELDS = "number,name,projectnum,plantype,scheduletype,wbs,projectstage,planarea,trade,"
            + "planstartdate,planenddate,plantime,responsorg,version";

    @Override
    public DynamicObjectCollection query(ReportQueryParam queryParam, Object selectedObj) {
        FilterInfo filter = queryParam.getFilter();
        DynamicObject versionOne = filter.getDynamicObject("versionone");
        DynamicObject versionTwo = filter.getDynamicObject("versiontwo");
        Map<String, DynamicObject> tasksOne = getVersionTasks(versionOne);
        Map<String, DynamicObject> tasksTwo = getVersionTasks(versionTwo);
        // A LinkedHashSet keeps the first-seen order and lists a number found in both versions
        // only once.
        Set<String> taskNos = new LinkedHashSet<>(tasksOne.keySet());
        taskNos.addAll(tasksTwo.keySet());

        // The new report object is used only to get an empty row collection of the right type.
        DynamicObjectCollection rows = new DynamicObject(EntityMetadataCache.getDataEntityType(REPORT_FORM))
                .getDynamicObjectCollection("reportrows");
        for (String taskNo : taskNos) {
            // When a version lacks this task, addRow returns without adding, so the row for the
            // other version stands alone.
            addRow(rows, versionOne, tasksOne.get(taskNo));
            addRow(rows, versionTwo, tasksTwo.get(taskNo));
        }
        return rows;
    }

    /**
     * 版本的任务，按WBS编码、任务编码排序
     */
    private Map<String, DynamicObject> getVersionTasks(DynamicObject version) {
        Map<String, DynamicObject> tasks = new LinkedHashMap<>();
        // With no version chosen, the map is empty, and the report lists only the other version's
        // tasks.
        if (version == null) {
            return tasks;
        }
        DynamicObject[] taskObjs = BusinessDataServiceHelper.load("pmts_task", TASK_FIELDS,
                new QFilter("version", "=", version.getPkValue()).toArray());
        // Tasks with no WBS get an empty WBS number and so sort ahead of the others.
        Arrays.sort(taskObjs, Comparator.comparing((DynamicObject task) -> getNumber(task.get("wbs")))
                .thenComparing(task -> task.getString("number")));
        for (DynamicObject task : taskObjs) {
            // Two tasks with the same number before '&' share a key. The one sorted later replaces
            // the earlier one's value, but the key keeps its first position. Example: T01 and
            // T01&V2 both map to T01.
            tasks.put(plainNumber(task.getString("number")), task);
        }
        return tasks;
    }

    private void addRow(DynamicObjectCollection rows, DynamicObject version, DynamicObject task) {
        if (task == null) {
            return;
        }
        DynamicObject row = rows.addNew();
        // The version column shows the version's name and is filled the same way for both
        // versions.
        row.set("version", version.getString("name"));
        row.set("projectnum", getNumber(task.get("projectnum")));
        row.set("plantype", getName(task.get("plantype")));
        row.set("scheduletype", task.getString("scheduletype"));
        // The WBS number is cut at '&' as well, so copied WBS numbers line up too.
        row.set("wbsno", plainNumber(getNumber(task.get("wbs"))));
        row.set("wbsname", getName(task.get("wbs")));
        // A row is flagged as a milestone only when scheduletype is the text "3".
        row.set("ismilestone", "3".equals(task.getString("scheduletype")));
        row.set("taskno", plainNumber(task.getString("number")));
        row.set("taskname", task.getString("name"));
        row.set("projectstage", getName(task.get("projectstage")));
        row.set("planarea", getName(task.get("planarea")));
        row.set("trade", getName(task.get("trade")));
        row.set("planstartdate", task.getDate("planstartdate"));
        row.set("planenddate", task.getDate("planenddate"));
        row.set("plantime", task.getBigDecimal("plantime"));
        row.set("responsorg", getName(task.get("responsorg")));
    }

    private static String plainNumber(String number) {
        // Returns the text before the first '&'; "T01&V2" gives "T01", and a number with no '&'
        // comes back whole.
        return number.split("&")[0];
    }
}
