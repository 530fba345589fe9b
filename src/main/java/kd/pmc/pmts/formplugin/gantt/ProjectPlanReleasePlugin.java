/*
 * Adds release and unrelease actions to a Gantt-based project plan list. After either operation
 * finishes, afterDoOperation opens a modal form tagged with the operation key, and closedCallBack
 * uses that tag to run the matching helper call once the form returns data. The project and plan
 * type come from the page's cached Gantt filter. The rows to release come from the cached row
 * list: the user's selection is expanded up to its top-level work items and then back down to
 * every descendant.
 */
package kd.pmc.pmts.formplugin.gantt;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.util.GanttBigObjectCache;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.pmc.pmpd.common.util.ProjectUtils;
import kd.pmc.pmts.business.helper.ProjectPlanReleaseHelper;

/**
 * 发布插件
 *
 */
public class ProjectPlanReleasePlugin extends AbstractListPlugin {

    /** 发布 */
    private static final String RELEASE = "releaseplan";
    /** 反发布 */
    private static final String UNRELEASE = "unreleaseplan";

    /**
     * Only the two keys below react; any other operation just gets the base handling. The operate
     * key becomes the callback action id, so closedCallBack can tell which dialog closed.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        String operateKey = eventArgs.getOperateKey();
        if (StringUtils.equals(RELEASE, operateKey)) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("fmm_gantt_version_name");// 版本名称维护单据
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCloseCallBack(new CloseCallBack(this, operateKey));
            showParameter.setCustomParam("publish", Boolean.TRUE);
            getView().showForm(showParameter);
        } else if (StringUtils.equals(UNRELEASE, operateKey)) {
            ListShowParameter showParameter = ShowFormHelper.createShowListForm("mpdm_gantt_version_task", false);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCloseCallBack(new CloseCallBack(this, operateKey));
            // 过滤方案类型、项目、版本
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("projectnum", "=", getProjectId()));
            // The list shows only versions of the current project and plan type whose version type
            // is among the helper's mapped values. An id of 0 is used when the cached filter holds
            // no Long.
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("plantype", "=", getPlanTypeId()));
            showParameter.getListFilterParameter().getQFilters()
                    .add(new QFilter("versiontype", "in", ProjectPlanReleaseHelper.PLANTYPE_VERSIONTYPE.values()));

            getView().showForm(showParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        Object returnData = event.getReturnData();
        // A null return means the dialog gave nothing back, so neither branch runs and the view is
        // not refreshed.
        if (returnData == null) {
            return;
        }
        if (StringUtils.equals(RELEASE, actionId)) {
            try {
                // The map returned by the version-name form is passed on together with the row ids
                // from getDataIds and the filter string cached under this page id.
                ProjectPlanReleaseHelper.release((Map)returnData, getProjectId(), getPlanTypeId(), getDataIds(),
                    (String)GanttBigObjectCache.get(getView().getPageId(), "filterStr"));
                // 更新工作项表数据发布状态
                ProjectUtils.updateProjectRelease(getProjectId(), getPlanTypeId(), true);
                getView().showSuccessNotification(ResManager.loadKDString("发布成功。", "PmtsGanttVersionPlugin_15", "mmc-fmm-formplugin"));
            } finally {
                // Runs even if the release throws, so the list is reloaded either way.
                getView().invokeOperation("refresh");
            }
        } else if (StringUtils.equals(UNRELEASE, actionId)) {
            try {
                ListSelectedRowCollection selectedRows = (ListSelectedRowCollection)returnData;
                // 反发布
                ProjectPlanReleaseHelper.unRelease(selectedRows.getPrimaryKeyValues()[0]);
                // 更新工作项表数据发布状态
                ProjectUtils.updateProjectRelease(getProjectId(), getPlanTypeId(), false);
                getView().showSuccessNotification(ResManager.loadKDString("变更成功。", "PmtsGanttVersionPlugin_12", "mmc-fmm-formplugin"));
            } finally {
                getView().invokeOperation("refresh");
            }
        }
    }

    /**
     * 获取计划类型
     * 
     * @return
     */
    private long getPlanTypeId() {
        // Stays 0 when the cached filter has no plan type or holds a value that is not a Long.
        long planTypeId = 0;
        String pageId = getView().getPageId();
        Object filterValue = GanttUtils.getFilterValue("plantype.id", pageId);
        if (filterValue instanceof Long) {
            planTypeId = (Long)filterValue;
        }
        return planTypeId;
    }

    /**
     * 获取项目
     * 
     * @return
     */
    private long getProjectId() {
        long projectId = 0;
        String pageId = getView().getPageId();
        Object filterValue = GanttUtils.getFilterValue("projectnum.id", pageId);
        if (filterValue instanceof Long) {
            projectId = (Long)filterValue;
        }
        return projectId;
    }

    /**
     * Collects the numeric ids of the rows to release. For example, take project 100, row 1 with
     * parent 100, and row 2 with parent 1. Selecting only row 2 climbs to row 1 as the top node,
     * then adds ids 1 and 2. Selecting the project row, or nothing at all, seeds every cached row
     * as a top node, so every id is returned.
     */
    private Set<Long> getDataIds() {
        Set<Long> dataIds = new HashSet<>();// 返回结果
        List<GanttRowDataModel> allDatas = (List<GanttRowDataModel>)GanttBigObjectCache.get(getView().getPageId(), "dataList");
        // 已经选择的数据
        Set<GanttRowDataModel> selectDatas = new HashSet<>();
        // 数据缓存
        Map<String, GanttRowDataModel> allDatasMap = new LinkedHashMap<>(16);
        // 全选标识
        boolean isAllDatas = false;
        for (GanttRowDataModel ganttRowDataModel : allDatas) {
            allDatasMap.put(ganttRowDataModel.getObjId(), ganttRowDataModel);
            if (ganttRowDataModel.getIsSelect()) {
                selectDatas.add(ganttRowDataModel);
                // 选择项目，表示项目下的工作项全部选择
                if (StringUtils.equals(Long.toString(getProjectId()), ganttRowDataModel.getObjId())) {
                    isAllDatas = true;
                }
            }
        }
        // 如果没有选择任何数据表示全量工作项数据
        if (selectDatas.isEmpty()) {
            isAllDatas = true;
        }

        // 找到起始节点
        Set<GanttRowDataModel> topDatas = isAllDatas ? new HashSet<>(allDatas) : new HashSet<>();
        // Selected rows still add their tops when every row is already seeded; the set absorbs the
        // duplicates.
        selectDatas.forEach(selectData -> findTopDataId(selectData, allDatasMap, topDatas));
        // 找到所有子节点
        topDatas.forEach(topData -> findAllChildren(topData, dataIds));
        return dataIds;
    }

    /**
     * 找到起始节点递归
     *
     * @param selectData
     * @param allDatas
     * @param topDatas 起始节点
     */
    private void findTopDataId(GanttRowDataModel selectData, Map<String, GanttRowDataModel> allDatas, Set<GanttRowDataModel> topDatas) {
        if (selectData == null) {
            return;
        }
        // Scans all cached rows for the one whose id equals the selected id, then climbs one
        // parent per recursion until it reaches a row whose parent is the project.
        for (GanttRowDataModel ganttRowDataModel : allDatas.values()) {
            String parentObjId = ganttRowDataModel.getParentObjId();
            String objId = ganttRowDataModel.getObjId();
            if (StringUtils.equals(selectData.getObjId(), objId)) {
                // 父项目等于项目ID表示为最顶层的起始节点
                if (StringUtils.equals(parentObjId, Long.toString(getProjectId()))) {
                    topDatas.add(ganttRowDataModel);
                } else {
                    // If the parent id is not in the map, get yields null and the climb stops
                    // without adding a top node, so that branch contributes nothing.
                    findTopDataId(allDatas.get(parentObjId), allDatas, topDatas);
                }
            }

        }
    }

    /**
     * 找到所有子节点
     *
     * @param topData
     * @param allDatasId 起始节点
     */
    private void findAllChildren(GanttRowDataModel topData, Set<Long> allDatasId) {
        // Every object id must parse as a long, or NumberFormatException stops the release before
        // any helper call.
        allDatasId.add(Long.parseLong(topData.getObjId()));
        List<GanttRowDataModel> childNodes = topData.getChildNodes();
        // The child list is expected to be non-null; an empty list ends the recursion.
        if (childNodes.isEmpty()) {
            return;
        }
        for (GanttRowDataModel chidNode : childNodes) {
            // Each child id is added here and again by the recursive call; the set keeps one copy.
            allDatasId.add(Long.parseLong(chidNode.getObjId()));
            findAllChildren(chidNode, allDatasId);
        }
    }

}
