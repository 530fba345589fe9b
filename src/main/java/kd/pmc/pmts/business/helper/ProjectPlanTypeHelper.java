/*
 * Keeps release state consistent when tasks are added under a plan type or their card binding
 * changes. The affected tasks that were released are reset to unreleased. Then, for each distinct
 * project and plan type among them whose plan is marked released, the project's release flag is
 * cleared so the plan has to be released again.
 */
package kd.pmc.pmts.business.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmc.pmpd.common.util.ProjectUtils;

/**
 * 计划类型任务：计划类型下新增任务、任务绑卡后，已发布的任务变为未发布，待计划重新发布
 */
public class ProjectPlanTypeHelper {
    /**
     * Release status codes stored on tasks.
     */
    private static final String RELEASED = "1";
    private static final String UNRELEASED = "0";

    private ProjectPlanTypeHelper() {
    }

    /** 计划类型下新增的任务 */
    public static void projectPlanTypeTaskAdd(List<Object> taskIds) {
        // Tasks are reset first; the project-level flag is cleared afterwards.
        unRelease(taskIds);
        planToRelease(taskIds);
    }

    /** 计划类型下任务绑卡关系变化 */
    public static void projectPlanTypeTaskBindCard(List<Object> taskIds) {
        unRelease(taskIds);
        planToRelease(taskIds);
    }

    /** 任务所在项目、计划类型的计划待重新发布 */
    private static void planToRelease(List<Object> taskIds) {
        // Dedupes on "projectId-planTypeId", for example "100-81", so each pair is checked and
        // written once.
        Set<String> done = new HashSet<>();
        for (DynamicObject task : BusinessDataServiceHelper.load("pmts_task", "id,projectnum,plantype", new QFilter("id", "in", taskIds).toArray())) {
            long projectId = task.getLong("projectnum_id");
            long planTypeId = task.getLong("plantype_id");
            // Tasks without a project are skipped, and a project plan that is not released is left
            // untouched.
            if (projectId != 0L && done.add(projectId + "-" + planTypeId) && released(projectId, planTypeId)) {
                ProjectUtils.updateProjectRelease(projectId, planTypeId, false);
            }
        }
    }

    /** 该项目该计划类型的计划是否已发布 */
    private static boolean released(long projectId, long planTypeId) {
        // Loads the project each time it is called and expects it to exist.
        DynamicObject project = BusinessDataServiceHelper.loadSingle(projectId, "pmpd_project");
        for (DynamicObject row : project.getDynamicObjectCollection("releaseentry")) {
            // A row with no plan type reads id 0, so it matches the project plan (planTypeId 0).
            if (row.getLong("releaseplantype_id") == planTypeId && row.getBoolean("isrelease")) {
                return true;
            }
        }
        return false;
    }

    private static void unRelease(List<Object> taskIds) {
        // Only tasks currently released are loaded, so the rest keep their status.
        QFilter filter = new QFilter("id", "in", taskIds).and(new QFilter("releasestatus", "=", RELEASED));
        List<DynamicObject> changed = new ArrayList<>();
        for (DynamicObject task : BusinessDataServiceHelper.load("pmts_task", "id,releasestatus", filter.toArray())) {
            task.set("releasestatus", UNRELEASED);
            changed.add(task);
        }
        // The save is skipped when no task changed.
        if (!changed.isEmpty()) {
            SaveServiceHelper.save(changed.toArray(new DynamicObject[0]));
        }
    }
}
