package kd.pmc.pmts.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 计划类型任务：计划类型下新增任务、任务绑卡后，已发布的任务变为未发布，待计划重新发布
 */
public class ProjectPlanTypeHelper {
    private static final String RELEASED = "1";
    private static final String UNRELEASED = "0";

    private ProjectPlanTypeHelper() {
    }

    /** 计划类型下新增的任务 */
    public static void projectPlanTypeTaskAdd(List<Object> taskIds) {
        unRelease(taskIds);
    }

    /** 计划类型下任务绑卡关系变化 */
    public static void projectPlanTypeTaskBindCard(List<Object> taskIds) {
        unRelease(taskIds);
    }

    private static void unRelease(List<Object> taskIds) {
        QFilter filter = new QFilter("id", "in", taskIds).and(new QFilter("releasestatus", "=", RELEASED));
        List<DynamicObject> changed = new ArrayList<>();
        for (DynamicObject task : BusinessDataServiceHelper.load("pmts_task", "id,releasestatus", filter.toArray())) {
            task.set("releasestatus", UNRELEASED);
            changed.add(task);
        }
        if (!changed.isEmpty()) {
            SaveServiceHelper.save(changed.toArray(new DynamicObject[0]));
        }
    }
}
