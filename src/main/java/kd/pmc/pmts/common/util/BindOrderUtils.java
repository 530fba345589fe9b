/*
 * Manages the links between tasks (pmts_task) and work-card operation entries (sfc_mromanuftech),
 * stored as fmm_task_relations rows with the entry as source and the task as target. Callers read
 * the Gantt filter values for project and plan type, find entries of a project that are not yet
 * linked, and write or delete relation rows. They then refresh the fields on each task that depend
 * on the links: the special-work flag, the bind status and the related order count. Each update
 * method looks up the relations afresh, so it must run after the relation rows have been saved or
 * deleted. Unchanged tasks are left out of the final save.
 */
package kd.pmc.pmts.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmc.pmts.common.model.BindOrderModel;

/**
 * 工单绑卡工具：甘特图过滤的项目/计划类型，任务与检修工序（sfc_mromanuftech 分录）的关联关系 fmm_task_relations，
 * 以及关联变化后任务上的特种作业、绑定状态、相关工单数量
 */
public class BindOrderUtils {
    private static final String RELATIONS = "fmm_task_relations";
    private static final String ORDER = "sfc_mromanuftech";
    /** 归集类型 D：非例行检修任务，只归集非例行工卡；其余归集例行工卡 */
    private static final String NONROUTINE = "D";

    private BindOrderUtils() {
    }

    /** 甘特图过滤中的项目，无则 0 */
    public static long getProjectId(IFormView view) {
        // Any value that is not a Long, including null, gives 0, so 0 stands for no project.
        Object value = GanttUtils.getFilterValue("projectnum.id", view.getPageId());
        return value instanceof Long ? (Long) value : 0L;
    }

    /** 甘特图过滤中的计划类型，无则 0 */
    public static long getPlanTypeId(IFormView view) {
        // Same rule as for the project: a missing or non-Long value gives 0.
        Object value = GanttUtils.getFilterValue("plantype.id", view.getPageId());
        return value instanceof Long ? (Long) value : 0L;
    }

    /** 项目下未绑定任务的检修工序分录，按归集类型取例行或非例行工卡（为空时全部） */
    public static Set<Long> getUnBindEntryIds(long projectId, String collectType) {
        QFilter filter = new QFilter("project", "=", projectId);
        // A null or empty collect type leaves the nonroutine condition off. D selects nonroutine
        // cards, and any other value selects routine ones.
        if (collectType != null && !collectType.isEmpty()) {
            filter.and(new QFilter("nonroutine", "=", NONROUTINE.equals(collectType)));
        }
        Set<Long> bound = new HashSet<>();
        // Bound entries are collected from every relation of this source type, not only this
        // project's, and are then subtracted from the project's entries below.
        for (DynamicObject relation : QueryServiceHelper.query(RELATIONS, "sourcebillentryid", new QFilter("sourcebilltype", "=", ORDER).toArray())) {
            bound.add(Long.parseLong(relation.getString("sourcebillentryid")));
        }
        // The LinkedHashSet keeps query order and drops an entry id that repeats across rows.
        Set<Long> entryIds = new LinkedHashSet<>();
        for (DynamicObject row : QueryServiceHelper.query(ORDER, "id,oprentryentity.id", filter.toArray())) {
            long entryId = row.getLong("oprentryentity.id");
            if (!bound.contains(entryId)) {
                entryIds.add(entryId);
            }
        }
        return entryIds;
    }

    /** 任务关联的源单分录id */
    public static List<String> getBatchSourceBillEntryIds(List<String> targetBillIds, String sourceBillType) {
        // The set merges duplicates across tasks, so an entry linked to two of the given tasks is
        // listed once.
        QFilter filter = new QFilter("targetbillid", "in", targetBillIds).and(new QFilter("sourcebilltype", "=", sourceBillType));
        Set<String> entryIds = new LinkedHashSet<>();
        for (DynamicObject relation : QueryServiceHelper.query(RELATIONS, "sourcebillentryid", filter.toArray())) {
            entryIds.add(relation.getString("sourcebillentryid"));
        }
        return new ArrayList<>(entryIds);
    }

    /**
     * A non-numeric or null element makes parseLong throw NumberFormatException.
     */
    public static List<Long> stringToLong(List<String> datas) {
        List<Long> list = new ArrayList<>(datas.size());
        for (String data : datas) {
            list.add(Long.parseLong(data));
        }
        return list;
    }

    /**
     * A null element becomes the text "null".
     */
    public static List<String> longToString(List<Long> datas) {
        List<String> list = new ArrayList<>(datas.size());
        for (Long data : datas) {
            list.add(String.valueOf(data));
        }
        return list;
    }

    /** 保存关联关系 */
    public static void saveBindOrderModel(BindOrderModel[] models) {
        // Each model becomes one new relation object, and all of them are saved in a single call.
        // No check is made for an existing identical row, so saving the same model twice stores
        // two rows.
        DynamicObject[] relations = new DynamicObject[models.length];
        for (int i = 0; i < models.length; i++) {
            DynamicObject relation = BusinessDataServiceHelper.newDynamicObject(RELATIONS);
            relation.set("sourcebilltype", models[i].getSourceBillType());
            relation.set("sourcebillid", models[i].getSourceBillId());
            relation.set("sourcebillentryid", models[i].getSourceBillEntryId());
            relation.set("targetbilltype", models[i].getTargetBillType());
            relation.set("targetbillid", models[i].getTargetBillId());
            relation.set("targetbillentryid", models[i].getTargetBillEntryId());
            relations[i] = relation;
        }
        SaveServiceHelper.save(relations);
    }

    /** 删除任务与该源单类型的全部关联 */
    public static void deleteTargetBillRelations(List<String> targetBillIds, String sourceBillType) {
        // Removes every link of these tasks to the given source type in one delete.
        QFilter filter = new QFilter("targetbillid", "in", targetBillIds).and(new QFilter("sourcebilltype", "=", sourceBillType));
        DeleteServiceHelper.delete(RELATIONS, filter.toArray());
    }

    /** 删除一个任务与指定源单分录的关联 */
    public static void deleteRelations(String targetBillId, String sourceBillType, List<String> sourceBillEntryIds) {
        // Only rows matching this task, this source type and one of the listed entry ids are
        // removed.
        QFilter filter = new QFilter("targetbillid", "=", targetBillId).and(new QFilter("sourcebilltype", "=", sourceBillType))
                .and(new QFilter("sourcebillentryid", "in", sourceBillEntryIds));
        DeleteServiceHelper.delete(RELATIONS, filter.toArray());
    }

    /** 更新特种作业状态：绑定的工卡中有特种作业则任务为特种作业 */
    public static void updateSpecialTask(DynamicObject[] tasks) {
        List<DynamicObject> changed = new ArrayList<>();
        for (DynamicObject task : tasks) {
            // Each task first gets its own linked entry ids. The query then looks for any of those
            // entries flagged isspecial.
            List<String> entryIds = getBatchSourceBillEntryIds(longToString(List.of(task.getLong("id"))), ORDER);
            QFilter filter = new QFilter("oprentryentity.id", "in", stringToLong(entryIds)).and(new QFilter("oprentryentity.isspecial", "=", true));
            // When nothing is linked, the flag becomes false without a query. For example, with
            // links to entries 11 and 12 where only 12 is special, the query returns a row and the
            // flag becomes true.
            boolean special = !entryIds.isEmpty() && !QueryServiceHelper.query(ORDER, "oprentryentity.id", filter.toArray()).isEmpty();
            // Only tasks whose flag actually changes are collected for saving.
            if (task.getBoolean("isspecial") != special) {
                task.set("isspecial", special);
                changed.add(task);
            }
        }
        save(changed);
    }

    /** 更新检修任务的绑定状态：有关联工卡为已绑定（1），否则未绑定（0） */
    public static void updateTaskBindStauts(List<String> taskIds) {
        Map<String, Integer> counts = relationCounts(taskIds);
        List<DynamicObject> changed = new ArrayList<>();
        for (DynamicObject task : loadTasks(taskIds)) {
            // Counts are keyed by the text of the task id, which must equal targetbillid. For
            // example, counts {"100":2} give task 100 the status "1", while task 101, which is
            // absent, gets "0".
            String status = counts.getOrDefault(task.getString("id"), 0) > 0 ? "1" : "0";
            if (!status.equals(task.getString("bindstatus"))) {
                task.set("bindstatus", status);
                changed.add(task);
            }
        }
        save(changed);
    }

    /** 更新任务的相关工单数量 */
    public static void updateRelatedOrderQtys(List<String> taskIds) {
        Map<String, Integer> counts = relationCounts(taskIds);
        List<DynamicObject> changed = new ArrayList<>();
        for (DynamicObject task : loadTasks(taskIds)) {
            // A task absent from the counts gets 0. For example, three relation rows targeting a
            // task set its quantity to 3.
            int qty = counts.getOrDefault(task.getString("id"), 0);
            if (qty != task.getInt("relatedorderqty")) {
                task.set("relatedorderqty", qty);
                changed.add(task);
            }
        }
        save(changed);
    }

    /**
     * A single query covers all tasks. Each returned row adds 1 to its task id, so the value is
     * the number of linked entries per task, and tasks with no links are absent from the map.
     */
    private static Map<String, Integer> relationCounts(List<String> taskIds) {
        Map<String, Integer> counts = new HashMap<>();
        QFilter filter = new QFilter("targetbillid", "in", taskIds).and(new QFilter("sourcebilltype", "=", ORDER));
        for (DynamicObject relation : QueryServiceHelper.query(RELATIONS, "targetbillid", filter.toArray())) {
            counts.merge(relation.getString("targetbillid"), 1, Integer::sum);
        }
        return counts;
    }

    /**
     * Loads only id, bindstatus and relatedorderqty, which is all the two update methods read and
     * change.
     */
    private static DynamicObject[] loadTasks(List<String> taskIds) {
        return BusinessDataServiceHelper.load("pmts_task", "id,bindstatus,relatedorderqty", new QFilter("id", "in", stringToLong(taskIds)).toArray());
    }

    private static void save(List<DynamicObject> tasks) {
        // The save call is skipped when nothing changed.
        if (!tasks.isEmpty()) {
            SaveServiceHelper.save(tasks.toArray(new DynamicObject[0]));
        }
    }
}
