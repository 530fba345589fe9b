/*
 * Publishes and withdraws project plans as Gantt task versions. release builds a version record
 * with its number, name and type, marks the chosen WBS and tasks as released ("1"), and has the
 * task version service copy them into that version. unRelease marks the version as changed and no
 * longer current, then follows each copy's "initid" back to its source record and resets it to
 * unreleased ("0").
 */
package kd.pmc.pmts.business.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.gantt.enums.GanttVersionServiceEnum;
import kd.bd.mpdm.common.gantt.service.GanttVersionCreateService;
import kd.bd.mpdm.common.gantt.service.impl.GanttTaskVersionCreateService;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 计划发布：所选WBS、任务发布成一个发布版本（版本中存其副本），原WBS、任务记为已发布；反发布取消该版本
 */
public class ProjectPlanReleaseHelper {

    /**
     * 编制版本 → 发布版本类型（0L 为项目计划；其余为预置的检修主计划、区域计划、行业专业计划）
     */
    public static final Map<Long, Long> PLANTYPE_VERSIONTYPE = new LinkedHashMap<>();

    /**
     * WBS is processed before task, and this order carries through to the map handed to the copy
     * service.
     */
    private static final String[] ENTITYS = {"pmts_wbs", "pmts_task"};

    static {
        // Keys are plan type ids, with 0 for the project plan; values are version type ids.
        PLANTYPE_VERSIONTYPE.put(0L, 23L);
        PLANTYPE_VERSIONTYPE.put(81L, 26L);
        PLANTYPE_VERSIONTYPE.put(82L, 29L);
        PLANTYPE_VERSIONTYPE.put(83L, 32L);
    }

    private ProjectPlanReleaseHelper() {
    }

    /**
     * 发布
     *
     * @param returnData 版本名称界面返回（name）
     * @param dataIds 发布的WBS、任务
     * @param filterStr 甘特图的过滤条件
     */
    public static void release(Map<String, Object> returnData, long projectId, long planTypeId, Set<Long> dataIds, String filterStr) {
        DynamicObject version = BusinessDataServiceHelper.newDynamicObject("mpdm_gantt_version_task");
        // planTypeId must be one of the map keys to get a version type.
        DynamicObject versionType = BusinessDataServiceHelper.loadSingle(PLANTYPE_VERSIONTYPE.get(planTypeId), "mpdm_gantt_versiontype");
        version.set("versiontype", versionType);
        version.set("projectnum", BusinessDataServiceHelper.loadSingle(projectId, "pmpd_project"));
        // The project plan (0) stores no plan type on the version.
        version.set("plantype", planTypeId == 0L ? null : BusinessDataServiceHelper.loadSingle(planTypeId, "fmm_plantype"));
        // The new version is flagged as the current published one.
        version.set("sourcetype", "1");
        version.set("currentpublish", true);
        // The number comes from the "mpdm_gantt_version" code rule, evaluated against the version
        // built so far.
        String number = CodeRuleServiceHelper.readNumber("mpdm_gantt_version", version, "");
        Map<String, Object> params = new HashMap<>(4);
        params.put("number", number);
        // Without a name from the dialog, the version number doubles as its name.
        params.put("name", returnData.get("name") == null ? number : returnData.get("name"));
        params.put("versiontype", versionType);
        // The Gantt filter string is stored with the version.
        params.put("filterstr_tag", filterStr);
        GanttVersionCreateService.setVersion(params, version);

        Map<String, DynamicObject[]> plans = new LinkedHashMap<>(2);
        for (String entity : ENTITYS) {
            // The same id set is loaded from each entity; each entity returns only the ids that
            // exist in it.
            DynamicObject[] datas = BusinessDataServiceHelper.load(entity, "*", new QFilter("id", "in", dataIds).toArray());
            // The originals are written as released before the copy is taken.
            setReleaseStatus(datas, "1");
            plans.put(entity, datas);
        }
        GanttTaskVersionCreateService createService = TypesContainer.getOrRegisterSingletonInstance(
                GanttVersionServiceEnum.getService(GanttVersionServiceEnum.TASK.getType()));
        // The copies link back to the version through their "version" field.
        createService.copyToVersion(plans, version, "version");
    }

    /**
     * 反发布：版本记为已变更，版本中副本的原WBS、任务恢复为未发布
     */
    public static void unRelease(Object versionPk) {
        DynamicObject version = BusinessDataServiceHelper.loadSingle(versionPk, "mpdm_gantt_version_task");
        // The version is kept but flagged changed and no longer current.
        version.set("ischange", true);
        version.set("currentpublish", false);
        SaveServiceHelper.update(new DynamicObject[]{version});
        for (String entity : ENTITYS) {
            List<Object> initIds = new ArrayList<>();
            // Copies are found by their "version" link, and "initid" holds the id of the record
            // each was copied from.
            for (DynamicObject copy : BusinessDataServiceHelper.load(entity, "initid", new QFilter("version", "=", versionPk).toArray())) {
                initIds.add(copy.get("initid"));
            }
            // The source records are loaded by those ids and set back to unreleased.
            setReleaseStatus(BusinessDataServiceHelper.load(entity, "*", new QFilter("id", "in", initIds).toArray()), "0");
        }
    }

    /**
     * Sets every record to the given status and writes them in one update call.
     */
    private static void setReleaseStatus(DynamicObject[] datas, String releasestatus) {
        for (DynamicObject data : datas) {
            data.set("releasestatus", releasestatus);
        }
        SaveServiceHelper.update(datas);
    }
}
