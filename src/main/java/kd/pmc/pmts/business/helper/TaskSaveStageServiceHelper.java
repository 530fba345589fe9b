/*
 * Checks task plan dates against the date span of the project stages each task belongs to, and
 * builds a message per offending task. Stage dates and names are read once per call from the
 * project's stage entry. Each task's span runs from the earliest start to the latest end of its
 * known stages.
 */
package kd.pmc.pmts.business.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 任务的计划日期须落在其项目阶段（项目的阶段分录 stageentry 的起止日期，多个阶段时从最早开始到最晚结束）内
 */
public class TaskSaveStageServiceHelper {

    private TaskSaveStageServiceHelper() {
    }

    /**
     * 任务（id, projectstage, planstartdate, planenddate）超出项目阶段时间范围的提示，按任务 id；都在范围内则为空
     */
    @SuppressWarnings("unchecked")
    public static Map<Long, String> getTaskProjectStageMsg(long projectId, List<Map<String, Object>> tasks) {
        Map<Long, Date[]> stageDates = new LinkedHashMap<>();
        Map<Long, String> stageNames = new LinkedHashMap<>();
        // The query flattens the stage entry into one row per stage.
        for (DynamicObject row : QueryServiceHelper.query("pmpd_project",
                "stageentry.projectstage as stage, stageentry.projectstage.name as stagename, stageentry.stagestartdate as startdate, stageentry.stageenddate as enddate",
                new QFilter("id", "=", projectId).toArray())) {
            // If a stage appears twice, the later row's dates and name replace the earlier ones.
            stageDates.put(row.getLong("stage"), new Date[] {row.getDate("startdate"), row.getDate("enddate")});
            stageNames.put(row.getLong("stage"), row.getString("stagename"));
        }
        Map<Long, String> result = new LinkedHashMap<>();
        for (Map<String, Object> task : tasks) {
            Date start = (Date) task.get("planstartdate");
            Date end = (Date) task.get("planenddate");
            List<String> names = new ArrayList<>();
            Date stageStart = null;
            Date stageEnd = null;
            // Stage ids that are not on the project have no range and are ignored, both for the
            // span and for the message.
            for (Long stage : (Set<Long>) task.get("projectstage")) {
                Date[] range = stageDates.get(stage);
                if (range != null) {
                    names.add(stageNames.get(stage));
                    // Keeps the earliest start and latest end and ignores null bounds. Example:
                    // stages Jan 1–Jan 31 and Feb 1–Feb 28 give Jan 1–Feb 28.
                    stageStart = range[0] != null && (stageStart == null || range[0].before(stageStart)) ? range[0] : stageStart;
                    stageEnd = range[1] != null && (stageEnd == null || range[1].after(stageEnd)) ? range[1] : stageEnd;
                }
            }
            // && binds tighter than ||, so this flags a start before the span or an end after it;
            // a missing date or bound on one side skips only that side.
            if (start != null && stageStart != null && start.before(stageStart) || end != null && stageEnd != null && end.after(stageEnd)) {
                // The names list is inserted with its toString form, such as "[Design, Build]".
                result.put((Long) task.get("id"), String.format(ResManager.loadKDString("任务计划日期超出项目阶段%s的时间范围。",
                        "TaskSaveStageServiceHelper_0", "pmc-pmts-business"), names));
            }
        }
        return result;
    }
}
