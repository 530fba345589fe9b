/*
 * Marks on a project's release entry rows whether the plan of a given plan type is released, and
 * creates the row when it is missing.
 */
package kd.pmc.pmpd.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 项目工具
 */
public class ProjectUtils {

    /**
     * Static helpers only; no instances.
     */
    private ProjectUtils() {
    }

    /**
     * 更新工作项表数据发布状态：项目的发布分录中该编制版本（0 为项目计划）的行记是否发布
     */
    public static void updateProjectRelease(long projectId, long planTypeId, boolean released) {
        // An unknown project id ends the call with nothing written.
        DynamicObject project = BusinessDataServiceHelper.loadSingle(projectId, "pmpd_project");
        if (project == null) {
            return;
        }
        DynamicObjectCollection rows = project.getDynamicObjectCollection("releaseentry");
        DynamicObject row = null;
        // The loop does not stop at the first match, so when duplicate rows exist the last
        // matching one is updated.
        for (DynamicObject r : rows) {
            DynamicObject planType = r.getDynamicObject("releaseplantype");
            // A row with no plan type reads as 0, which is how the project plan itself (planTypeId
            // 0) is matched.
            if ((planType == null ? 0L : planType.getLong("id")) == planTypeId) {
                row = r;
            }
        }
        if (row == null) {
            row = rows.addNew();
            // For planTypeId 0 the new row gets a null plan type, matching how the lookup above
            // reads it.
            row.set("releaseplantype", planTypeId == 0L ? null : BusinessDataServiceHelper.loadSingle(planTypeId, "fmm_plantype"));
        }
        row.set("isrelease", released);
        // Saves the whole project, not only the changed row.
        SaveServiceHelper.save(new DynamicObject[]{project});
    }
}
