/*
 * Drives task-plan versioning from a Gantt-based list page: toolbar clicks create history or
 * baseline versions, publish the current plan, open saved versions, open progress entry, or start
 * a change of a published plan. itemClick checks the cached Gantt rows and either opens a modal
 * form whose result returns through closedCallBack, or asks for confirmation through
 * confirmCallBack, or writes a version at once. The handlers share state through
 * GanttBigObjectCache under the page id: "dataList" holds the displayed rows, "filterStr" holds
 * the current filter JSON, and "isExist" and "returnData" carry values between a click and its
 * callback. The list's bill form id picks the version type numbers and the history page through
 * three switch mappings. Version writes run in a transaction that is marked for rollback on any
 * throwable; publishing also deletes replaced published data and stamps the working tasks and WBS
 * with the new version.
 */
package kd.pmc.pmts.formplugin.gantt;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bd.mpdm.common.gantt.enums.GanttVersionServiceEnum;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.service.GanttVersionCreateService;
import kd.bd.mpdm.common.gantt.util.GanttBigObjectCache;
import kd.bd.mpdm.common.gantt.util.GanttCacheUtils;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmc.pmpd.common.util.ProjectUtils;
import kd.pmc.pmts.common.util.FiledSetUtil;

import org.apache.commons.lang3.time.DateUtils;

/**
 * <p>
 * 任务版本管理
 * </p>
 *
 */
public class PmtsGanttVersionPlugin extends AbstractListPlugin {

    /**
     * 保存版本
     */
    private static final String CLOSE_SAVEVERSION = "saveVersion";

    /**
     * 查看版本按钮回调
     */
    private static final String CLOSE_SELECTVERSION = "selectVersion";
    /**
     * 版本任务结果存储实体
     */
    private static final String MPDM_GANTT_VERSION_TASK = "mpdm_gantt_version_task";
    /**
     * 项目条件
     */
    private static final String PROJECTNUM_ID = "projectnum.id";
    /**
     * 编制版本
     */
    private static final String PLANTYPE_ID = "plantype.id";
    /**
     * 用途条件
     */
    private static final String PLANAREA_ID = "planarea.id";
    /**
     * 专业条件
     */
    private static final String TRADE_ID = "trade.id";
    /**
     * 区域条件
     */
    private static final String AREAS_ID = "areas.fbasedataid.id";
    /**
     * 工具栏全量发布
     */
    private static final String BAR_SENDALL = "sendall";
    /**
     * 工具栏部分发布
     */
    private static final String BAR_SENDPART = "sendpart";
    /**
     * 工具栏创建版本
     */
    private static final String BAR_SAVEVERSION = "saveversion";
    /**
     * 已发布项目工具栏变更
     */
    private static final String BAR_CHANGE = "change";
    /**
     * 进度填报
     */
    private static final String BAR_UPDATEPROGRESS = "updateprogress";

    /**
     * Toolbar key for publishing; the same string is the custom parameter name passed to the name
     * form and the key under which the publish flag is read from that form's result map.
     */
    private static final String BAR_PUBLISH = "publish";
    /**
     * 版本类型
     */
    private static final String VERSIONTYPE = "versiontype";
    /**
     * 日期格式化
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * 项目总控计划、甘特图里面发布内容编辑修改
     */
    private static final String PAGE_PMTS_TASK_GANTT = "pmts_task_gantt";
    /**
     * 已发布编辑页面
     */
    private static final List<String> pageList = Arrays.asList(
            "pmts_task_release",
            "pmts_task_mplan_release",
            "pmts_task_qy_release",
            "pmts_task_ip_release",
            "pmts_task_ip_release_v",
            "pmts_task_mplan_release_v",
            "pmts_task_qy_release_v",
            "pmts_task_release_version");

    /**
     * Hides the delete button when the bound bill form id is one of the released pages in
     * pageList; other pages keep the button's default visibility.
     */
    @Override
    public void afterBindData(EventObject e) {
        ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        String billFormId = formShowParameter.getBillFormId();
        //对已发布页面进行控制，不能删除
        if (pageList.contains(billFormId)) {
            this.getView().setVisible(Boolean.FALSE, "tbldel");
        }
    }

    /**
     * Each toolbar key sets off one branch; keys that open a modal pass the key (or a fixed action
     * id) as the close callback id so closedCallBack can finish the action.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        String billFormId = formShowParameter.getBillFormId();
        // Cleared on every click so a "versionflag" value left by an earlier partial publish does
        // not carry into this action; the partial publish branch sets it again.
        this.getView().getPageCache().remove("versionflag");
        // Shared guard for saving a version and full publish: the data source must name a version
        // storage field and the cached rows must include at least one task or WBS row. Publish,
        // partial publish and the other keys skip this guard.
        if (BAR_SAVEVERSION.equals(itemKey) || BAR_SENDALL.equals(itemKey)) {
            String taskEntityVersionField = (String) GanttBigObjectCache.get(this.getView().getPageId(), "taskEntityVersionField");
            if (StringUtils.isBlank(taskEntityVersionField)) {
                this.getView().showTipNotification(ResManager.loadKDString("该数据源中未设置版本存储字段。", "ResourcePlanWorkBenchPlugin_2", "mmc-pmpd-formplugin"));
                return;
            }
            //判断甘特图中有无数据
            boolean haveEntity = false;
            List<GanttRowDataModel> ganttRowDataModelList = (List<GanttRowDataModel>) GanttBigObjectCache.get(this.getView().getPageId(), "dataList");
            for (GanttRowDataModel ganttRowDataModel : ganttRowDataModelList) {
                // Only task and WBS rows count as data, so a Gantt that shows only project rows is
                // reported as empty.
                if (StringUtils.equals(ganttRowDataModel.getEntityFlag(), "pmts_task") || StringUtils.equals(ganttRowDataModel.getEntityFlag(), "pmts_wbs")) {
                    haveEntity = true;
                    break;
                }
            }
            if (!haveEntity) {
                this.getView().showTipNotification(ResManager.loadKDString("当前查询无数据。", "ResourcePlanWorkBenchPlugin_5", "mmc-pmpd-formplugin"));
                return;
            }
        }
        // Saving a version and publishing both ask for a version name first; the version itself is
        // written later in closedCallBack under the same item key.
        if (BAR_SAVEVERSION.equals(itemKey) || BAR_PUBLISH.equals(itemKey)) {
            //打开版本名称界面
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("fmm_gantt_version_name");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCloseCallBack(new CloseCallBack(this, itemKey));
            //发布不能联用
            if (BAR_PUBLISH.equals(itemKey)) {
                // isRelease returns a message when publishing is not allowed and null when it is;
                // any message stops the flow before the name form opens.
                String isReleaseError = isRelease(billFormId);
                if (StringUtils.isNotEmpty(isReleaseError)) {
                    this.getView().showTipNotification(isReleaseError);
                    return;
                }
                // Marks the name form as opened for publishing.
                showParameter.setCustomParam(BAR_PUBLISH, Boolean.TRUE);
            }
            this.getView().showForm(showParameter);
        } else if ("viewversion".equals(itemKey)) {
            /**
             * 打开版本选择
             */
            ListShowParameter showParameter = ShowFormHelper.createShowListForm(MPDM_GANTT_VERSION_TASK, false);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            //条件区分
            String showFlag = StringUtils.equals(billFormId, PAGE_PMTS_TASK_GANTT) ? "projectPlan" : "overhaulPlan";
            showParameter.setCustomParam("showFlag", showFlag);
            showParameter.setCloseCallBack(new CloseCallBack(this, CLOSE_SELECTVERSION));
            showParameter.setCustomParam("openByF7", true);
            //过滤
            List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
            // Limits the list to versions whose version type number is this page's history type,
            // e.g. pmts_task_masterplan gives "masterplan_history"; the number is first resolved
            // to version type ids.
            String versiontype = this.getVersionType(billFormId, "version");
            QFilter typeQFilter = new QFilter("number", "=", versiontype);
            DynamicObjectCollection ganttVersionTypes = QueryServiceHelper.query("mpdm_gantt_versiontype", "id", new QFilter[]{typeQFilter});
            List<Long> idList = new ArrayList<>();
            ganttVersionTypes.forEach(new Consumer<DynamicObject>() {
                @Override
                public void accept(DynamicObject dynamicObject) {
                    idList.add(dynamicObject.getLong("id"));
                }
            });
            QFilter qFilter = new QFilter("versiontype.id", "in", idList);
            qFilters.add(qFilter);
            Object projectObject = GanttUtils.getFilterValue(PROJECTNUM_ID, this.getView().getPageId());
            // When the Gantt filter has a project, the list is narrowed to that project's versions
            // as well.
            if (projectObject != null) {
                Long projectnumId = Long.parseLong(projectObject.toString());
                qFilters.add(new QFilter(PROJECTNUM_ID, "=", projectnumId));
            }
            this.getView().showForm(showParameter);

        } else if (BAR_SENDALL.equals(itemKey)) {
            /**
             * 全量发布，做一些基本的判断
             */
            Object projectObject = GanttUtils.getFilterValue(PROJECTNUM_ID, this.getView().getPageId());
            if (projectObject != null) {
                // 如果此时新建版本选择的是基线版本，并且此时已经存在基线.
                String versiontype = this.getVersionType(billFormId, "baseline");
                //判断有没有基线
                boolean isExist = isExistBaseLine(versiontype, projectObject);
                // Stored so later steps in the same page can see whether a baseline already
                // exists; setVersionData and setVersionDataByPart remove the key when they finish.
                GanttBigObjectCache.put(this.getView().getPageId(), "isExist", isExist);
                //获取参数
                Map<String, Object> returnData = this.getParamMap(billFormId, getVersionTypeObject(versiontype), "0");
                // An existing baseline needs confirmation first, so the prepared map is parked in
                // the cache and confirmCallBack reads it back when the user answers Yes.
                if (isExist) {
                    GanttBigObjectCache.put(this.getView().getPageId(), "returnData", returnData);
                    // 显示提示框,存入全局变量
                    ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(CLOSE_SAVEVERSION, this);
                    this.getView().showConfirm(ResManager.loadKDString("当前项目已经存在基线版本，是否重新设置基线？", "PmtsGanttVersionPlugin_9", "mmc-fmm-formplugin"), MessageBoxOptions.YesNo, confirmCallBackListener);
                } else {
                    this.setVersionData(returnData);
                }
            }
        } else if (BAR_SENDPART.equals(itemKey)) {
            //部分发布
            Object projectObject = GanttUtils.getFilterValue(PROJECTNUM_ID, this.getView().getPageId());
            if (projectObject == null) {
                return;
            }
            /**
             * 判断右侧wbs是否有选择数据
             */
            List<GanttRowDataModel> ganttRowDataModelList = (List<GanttRowDataModel>) GanttBigObjectCache.get(this.getView().getPageId(), "dataList");
            // At least one selected task or WBS row is required; selected project rows alone are
            // rejected with a tip.
            boolean isSelectTask = false;
            for (GanttRowDataModel ganttRowDataModel : ganttRowDataModelList) {
                if (ganttRowDataModel.getIsSelect() && (ganttRowDataModel.getEntityFlag().equals("pmts_task") || ganttRowDataModel.getEntityFlag().equals("pmts_wbs"))) {
                    isSelectTask = true;
                    break;
                }
            }
            if (!isSelectTask) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择WBS或任务进行发布。", "PmtsGanttVersionPlugin_8", "mmc-fmm-formplugin"));
                return;
            }
            Long projectnumId = Long.parseLong(projectObject.toString());
            //判断有没有基线
            String versiontype = this.getVersionType(billFormId, "baseline");
            //判断有没有基线
            boolean isExist = isExistBaseLine(versiontype, projectObject);
            GanttBigObjectCache.put(this.getView().getPageId(), "isExist", isExist);
            // Records that this action is a partial publish for the current page.
            this.getView().getPageCache().put("versionflag", itemKey);
            // With an existing baseline, the existing version record is loaded and updated in
            // place instead of a new one being created: the baseline type number is resolved to
            // its id, then the project's version of that type is read.
            if (isExist) {//如果存在基线版本
                QFilter qFilter = new QFilter("projectnum", "=", projectnumId);
                QFilter numberQFilter = new QFilter("number", "=", versiontype);
                DynamicObject qversiontype = QueryServiceHelper.queryOne("mpdm_gantt_versiontype", "id,name", numberQFilter.toArray());
                QFilter versiontypeFilter = new QFilter(VERSIONTYPE, "=", qversiontype.getLong("id"));
                DynamicObject idObject = QueryServiceHelper.queryOne(MPDM_GANTT_VERSION_TASK, "id", new QFilter[]{qFilter, versiontypeFilter});
                //获取版本对象
                DynamicObject version = BusinessDataServiceHelper.loadSingle(idObject.getLong("id"), MPDM_GANTT_VERSION_TASK);
                // setVersionDataByPart has already marked its transaction for rollback before
                // rethrowing, so here the failure is only reported as a save failure and the click
                // ends.
                try {
                    this.setVersionDataByPart(version, billFormId);
                } catch (Throwable e) {
                    this.getView().showTipNotification(ResManager.loadKDString("保存失败。", "ResourcePlanWorkBenchPlugin_4", "mmc-fmm-formplugin"));
                    return;
                }
            } else {
                //如果没有基线版本
                Map<String, Object> returnData = this.getParamMap(billFormId, getVersionTypeObject(versiontype), "0");
                this.setVersionData(returnData);
            }
        } else if (BAR_UPDATEPROGRESS.equals(itemKey)) {
            // 进度填报
            List<GanttRowDataModel> taskModels = (List<GanttRowDataModel>) GanttCacheUtils.getCacheBigObject(this.getView().getPageCache().getPageId(), "dataList");
            List<Long> ids = new ArrayList<>(16);
            if (!CollectionUtils.isEmpty(taskModels)) {
                ids = taskModels.stream().map(p -> Long.parseLong(p.getObjId())).collect(Collectors.toList());
            }
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("fmm_update_task_progress");
            showParameter.setCustomParam("taskids", ids);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCloseCallBack(new CloseCallBack(this, itemKey));
            this.getView().showForm(showParameter);
        } else if (BAR_CHANGE.equals(itemKey)) {
        }
    }

    /**
     * Reverts a published plan to an editable state: it finds the project's current published
     * versions not yet changed, keeps those belonging to this page, and either lets the user
     * choose when the case is not a single full publish, or deletes the working rows and turns the
     * published rows back into working rows. The version is then flagged as changed, the version
     * plans are rebuilt, and the project's release flag is cleared.
     */
    private void taskPlanChange(String billFormId) {
        Object obj = GanttUtils.getFilterValue(PROJECTNUM_ID, this.getView().getPageId());
        if (Objects.nonNull(obj)) {
            Long projectnumId = Long.parseLong(obj.toString());
            QFilter qFilter = new QFilter(PROJECTNUM_ID, "=", projectnumId);
            // Versions already flagged as changed are excluded, so a published version can be
            // changed only once through this path.
            QFilter isphchangeFilter = new QFilter("ischange", "!=", "1");
            QFilter currentpublishFilter = new QFilter("currentpublish", "=", "1");
            DynamicObjectCollection versionTasks = QueryServiceHelper.query(MPDM_GANTT_VERSION_TASK, "id,publishtype,taskplantype", new QFilter[]{qFilter, currentpublishFilter, isphchangeFilter});
            if (versionTasks.isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("没有发布数据，无需变更。", "PmtsGanttVersionPlugin_11", "mmc-fmm-formplugin"));
                return;
            }
            // taskplantype holds the bill form id of the page that created the version, so only
            // this page's versions are kept.
            List<DynamicObject> versionList = versionTasks.stream().filter(versionTask -> {
                return versionTask.getString("taskplantype").equals(billFormId);
            }).collect(Collectors.toList());
            if (versionList.isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("只能变更本页面的数据。", "PmtsGanttVersionPlugin_13", "mmc-fmm-formplugin"));
                return;
            }
            // More than one candidate version means the user must pick which ones to change in a
            // list.
            if (versionList.size() != 1) {
                this.showTaskChangeForm(billFormId, qFilter, currentpublishFilter);
                return;
            }
            String publishtype = versionList.get(0).getString("publishtype");
            // Publish types "1" and "3" are full publishes (set in setVersionData with no rows
            // selected); "2" and "4" are WBS publishes and also go to the picker.
            if (!"1".equals(publishtype) && !"3".equals(publishtype)) {
                this.showTaskChangeForm(billFormId, qFilter, currentpublishFilter);
                return;
            }
            //判断类型
            Object plantypeObj = GanttUtils.getFilterValue(PLANTYPE_ID, this.getView().getPageId());
            // Stays 0 when the Gantt has no plan type filter; that 0 is what is passed on to
            // ProjectUtils.updateProjectRelease.
            Long plantypeid = 0L;
            if (plantypeObj != null) {
                plantypeid = Long.parseLong(plantypeObj.toString());//编制版本
                qFilter.and(PLANTYPE_ID, "=", plantypeid);
            }
            // Rows whose version is null or 0 are the working copies; they are deleted first
            // because the published rows are about to become the working copies.
            QFilter vfilter = new QFilter("version.id", "is null", null);
            vfilter.or("version.id", "=", 0);
            DeleteServiceHelper.delete("pmts_task", new QFilter[]{qFilter, vfilter});
            DeleteServiceHelper.delete("pmts_wbs", new QFilter[]{qFilter, vfilter});
            QFilter versionfilter = new QFilter("version.id", "=", (versionList.get(0)).getLong("id"));
            DynamicObject[] tasks = BusinessDataServiceHelper.load("pmts_task", FiledSetUtil.queryAllFileds("pmts_task", null), new QFilter[]{qFilter, versionfilter});
            DynamicObject[] wbss = BusinessDataServiceHelper.load("pmts_wbs", FiledSetUtil.queryAllFileds("pmts_wbs", null), new QFilter[]{qFilter, versionfilter});
            Map<String, DynamicObject[]> resourcePlanMap = new HashMap<>();
            resourcePlanMap.put("pmts_task", tasks);
            resourcePlanMap.put("pmts_wbs", wbss);
            // Passing a null version with status "0" detaches the rows from the published version
            // and sets their status to "A" so they can be edited again.
            this.setReleaseData(tasks, null, "0");
            this.setReleaseData(wbss, null, "0");
            QFilter idfilter = new QFilter("id", "=", (versionList.get(0)).getLong("id"));
            DynamicObject[] versions = BusinessDataServiceHelper.load(MPDM_GANTT_VERSION_TASK, "id,ischange", new QFilter[]{idfilter});
            for (DynamicObject version : versions) {
                version.set("ischange", true);
            }
            SaveServiceHelper.update(versions);
            // The version service is resolved from GanttVersionServiceEnum by the TASK type and
            // kept as a registered singleton.
            GanttVersionCreateService createService = TypesContainer.getOrRegisterSingletonInstance(GanttVersionServiceEnum.getService(GanttVersionServiceEnum.TASK.getType()));
            DynamicObject version = BusinessDataServiceHelper.loadSingleFromCache((versionList.get(0)).getLong("id"), MPDM_GANTT_VERSION_TASK);
            createService.setVersionPlans(resourcePlanMap, this.getView(), version);
            // false clears the project's release state for this plan type; setVersionData passes
            // true when publishing.
            ProjectUtils.updateProjectRelease(projectnumId, plantypeid, false);
            this.getView().showSuccessNotification(ResManager.loadKDString("变更成功。", "PmtsGanttVersionPlugin_12", "mmc-fmm-formplugin"));
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * Opens a list of published versions for this project, limited to this page's taskplantype,
     * captioned "发布版本"; the selected rows return to closedCallBack under BAR_CHANGE.
     */
    private void showTaskChangeForm(String billFormId, QFilter qFilter, QFilter currentpublishFilter) {
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("fmm_task_publishversion", true, 2, true);
        QFilter taskplantypeFilter = new QFilter("taskplantype", "=", billFormId);
        // The plan-page condition is appended to the project filter passed in by the caller.
        qFilter.and(taskplantypeFilter);
        listShowParameter.setCaption(ResManager.loadKDString("发布版本", "PmtsGanttVersionPlugin_16", "mmc-fmm-formplugin"));
        listShowParameter.setCustomParam("openByF7", true);
        listShowParameter.getListFilterParameter().getQFilters().add(qFilter);
        listShowParameter.setCloseCallBack(new CloseCallBack(this, BAR_CHANGE));
        this.getView().showForm(listShowParameter);
    }

    /**
     * Returns the message explaining why publishing is blocked, or null when it may go on. The
     * selected-row check always runs; the data and existing-version checks run only when the Gantt
     * filter has a project.
     */
    private String isRelease(String billFormId) {
        /**
         * 判断选择的数据是任务还是项目或WBS,任务和项目不能发布
         */
        List<GanttRowDataModel> ganttRowDataModelList = (List<GanttRowDataModel>) GanttBigObjectCache.get(this.getView().getPageId(), "dataList");
        // Any selected task or project row blocks publishing; only WBS rows may be selected, or
        // none for a full publish.
        for (GanttRowDataModel ganttRowDataModel : ganttRowDataModelList) {
            if (ganttRowDataModel.getIsSelect() && (ganttRowDataModel.getEntityFlag().equals("pmts_task") || ganttRowDataModel.getEntityFlag().equals("pmpd_project"))) {
                return ResManager.loadKDString("选择项目任务不能进行计划发布，请选择一个或多个WBS进行计划发布。", "PmtsGanttVersionPlugin_17", "mmc-fmm-formplugin");
            }
        }
        /**
         * 判断是否发布过
         */
        Object obj = GanttUtils.getFilterValue(PROJECTNUM_ID, this.getView().getPageId());
        if (Objects.nonNull(obj)) {
            // Working rows are those of the project with no version (null or 0), narrowed by plan
            // type when the Gantt has one; publishing needs at least one such task or WBS.
            QFilter qFilter = new QFilter(PROJECTNUM_ID, "=", Long.parseLong(obj.toString()));
            QFilter vfilter = new QFilter("version.id", "is null", null);
            vfilter.or("version.id", "=", 0);
            List<QFilter> qFilterList = new ArrayList<>(3);
            qFilterList.add(qFilter);
            qFilterList.add(vfilter);
            Object plantypeObj = GanttUtils.getFilterValue(PLANTYPE_ID, this.getView().getPageId());
            if (plantypeObj != null) {
                QFilter plantypeFilter = new QFilter(PLANTYPE_ID, "=", Long.parseLong(plantypeObj.toString()));//编制版本
                qFilterList.add(plantypeFilter);
            }
            boolean existsTasks = QueryServiceHelper.exists("pmts_task", qFilterList.toArray(new QFilter[qFilterList.size()]));
            boolean existsWbs = QueryServiceHelper.exists("pmts_wbs", qFilterList.toArray(new QFilter[qFilterList.size()]));
            if (!existsTasks && !existsWbs) {
                return ResManager.loadKDString("当前项目没有数据，不能发布。", "PmtsGanttVersionPlugin_14", "mmc-fmm-formplugin");
            }

            QFilter currentpublishFilter = new QFilter("currentpublish", "=", true);
            // Examines the project's current published versions; any match below not flagged as
            // changed blocks a new publish.
            DynamicObjectCollection versions = QueryServiceHelper.query(MPDM_GANTT_VERSION_TASK, "publishtype,versiontype.number,ischange", new QFilter[]{qFilter, currentpublishFilter});
            String versiontype = getVersionReleaseType(billFormId);
            String error = ResManager.loadKDString("当前项目已经存在发布版本数据，不能再次发布。", "PmtsGanttVersionPlugin_10", "mmc-fmm-formplugin");
            // Selected rows decide whether this is a WBS publish (some selected) or a full publish
            // (none selected).
            List<GanttRowDataModel> selectList = ganttRowDataModelList.stream().filter(x -> x.getIsSelect()).collect(Collectors.toList());
            for (DynamicObject version : versions) {// 发布版本是否完成发布
                String publishtype = version.getString("publishtype");
                boolean ischange = version.getBoolean("ischange");
                // An unchanged full publish of the project Gantt page ("1") blocks every new
                // publish on every page.
                if (publishtype.equals("1") && !ischange) {
                    return error;
                }
                String vnumber = version.getString("versiontype.number");
                // An unchanged WBS publish ("2" or "4") of the same release type blocks only a
                // full publish. Example: on pmts_task_masterplan the release type is
                // "masterplan_release"; an existing "4" version of that type with no rows selected
                // returns the WBS message, while selecting a WBS lets the check pass.
                if ((publishtype.equals("2") || publishtype.equals("4")) && selectList.isEmpty() && StringUtils.equals(vnumber, versiontype) && !ischange) {
                    return ResManager.loadKDString("当前项目已经存在WBS发布版本数据，不能全量发布，请勾选WBS发布。", "PmtsGanttVersionPlugin_18", "mmc-fmm-formplugin");
                }
                // An unchanged full plan publish ("3") blocks publishing when its type matches
                // this page's release type, and on the project Gantt page it blocks whatever its
                // type.
                if ((StringUtils.equals(vnumber, versiontype) || billFormId.equals(PAGE_PMTS_TASK_GANTT)) && publishtype.equals("3") && !ischange) {
                    return error;
                }
            }
        }
        return null;
    }


    /**
     * 获取版本类型
     *
     * @return
     * @see DynamicObject
     */
    private DynamicObject getVersionTypeObject(String versiontype) {
        // Loads the version type record with every field, looked up by its number.
        QFilter nQFilter = new QFilter("number", "=", versiontype);
        return BusinessDataServiceHelper.loadSingle("mpdm_gantt_versiontype", FiledSetUtil.queryAllFileds("mpdm_gantt_versiontype", null), new QFilter[]{nQFilter});
    }

    /**
     * 查询是否存在基线版本
     *
     * @param versiontype
     * @param projectObject
     * @return
     * @see boolean
     */
    private boolean isExistBaseLine(String versiontype, Object projectObject) {
        // Only type numbers containing "baseline" are checked, which covers the four baseline
        // numbers from getVersionType; any other number returns false without a query.
        boolean isExist = false;
        if (versiontype.contains("baseline")) {
            Long projectnumId = Long.parseLong(projectObject.toString());
            QFilter qFilter = new QFilter("projectnum", "=", projectnumId);
            QFilter numberQFilter = new QFilter("number", "=", versiontype);
            // Resolves the type number to its id, then asks whether the project already has a
            // version record of that type.
            DynamicObject qversiontype = QueryServiceHelper.queryOne("mpdm_gantt_versiontype", "id,name", numberQFilter.toArray());
            QFilter versiontypeFilter = new QFilter(VERSIONTYPE, "=", qversiontype.getLong("id"));
            isExist = QueryServiceHelper.exists(MPDM_GANTT_VERSION_TASK, new QFilter[]{qFilter, versiontypeFilter});
        }
        return isExist;
    }

    /**
     * Maps the page's bill form id to the version type number used for published versions; form
     * ids not listed keep the initial value.
     */
    private String getVersionReleaseType(String billFormId) {
        String versionType = "";
        switch (billFormId) {
            case PAGE_PMTS_TASK_GANTT:
                // 任务版本
                versionType = "task_release";
                break;
            case "pmts_task_masterplan":
                // 专项计划
                versionType = "masterplan_release";
                break;
            case "pmts_task_regionplan":
                // 区域计划
                versionType = "regionplan_release";
                break;
            case "pmts_task_industryplan":
                // 行业专业计划
                versionType = "industryplan_release";
                break;
            default:
                break;
        }
        return versionType;
    }

    /**
     * Maps the page's bill form id to a version type number: flag "version" gives the history type
     * and any other flag gives the baseline type, e.g. pmts_task_industryplan with "baseline"
     * gives "industryplan_baseline".
     */
    private String getVersionType(String billFormId, String flag) {
        String taskplantype = "";
        switch (billFormId) {
            case PAGE_PMTS_TASK_GANTT:
                // 任务版本
                taskplantype = StringUtils.equals(flag, "version") ? "task_history_version" : "baseline";
                break;
            case "pmts_task_masterplan":
                // 专项计划
                taskplantype = StringUtils.equals(flag, "version") ? "masterplan_history" : "masterplan_baseline";
                break;
            case "pmts_task_regionplan":
                // 区域计划
                taskplantype = StringUtils.equals(flag, "version") ? "regionplan_history" : "regionplan_baseline";
                break;
            case "pmts_task_industryplan":
                // 行业专业计划
                taskplantype = StringUtils.equals(flag, "version") ? "industryplan_history" : "industryplan_baseline";
                break;
            default:
                break;
        }
        return taskplantype;
    }


    /**
     * Maps the page's bill form id to the list page that displays a stored version's tasks;
     * closedCallBack opens it after a version is picked.
     */
    private String getPageByBillFormId(String billFormId) {
        String page = "";
        switch (billFormId) {
            case PAGE_PMTS_TASK_GANTT:
                // 任务版本
                page = "pmts_task_gantt_history";
                break;
            case "pmts_task_masterplan":
                // 专项计划
                page = "pmts_task_mp_history";
                break;
            case "pmts_task_regionplan":
                // 区域计划
                page = "pmts_task_qy_history";
                break;
            case "pmts_task_industryplan":
                // 行业专业计划
                page = "pmts_task_ip_history";
                break;
            default:
                break;
        }
        return page;
    }

    /**
     * Builds the values setVersionData needs: it takes the first version type configuration that
     * matches the default flag, is enabled, has status C and is bound to this page, and uses it to
     * read a code-rule number for a blank version object. That number serves as both number and
     * name, and the map also carries the given version type object and the cached filter JSON.
     * When no configuration matches, the map stays empty.
     */
    private Map<String, Object> getParamMap(String billFormId, DynamicObject object, String isDefault) {
        Map<String, Object> returnMap = new HashMap<>(16);
        QFilter[] qfilter = new QFilter[4];
        qfilter[0] = new QFilter("default", "=", isDefault);
        qfilter[1] = new QFilter("enable", "=", "1");
        qfilter[2] = new QFilter("status", "=", "C");
        qfilter[3] = new QFilter("orgpage.number", "=", billFormId);
        DynamicObject[] versionTypes = BusinessDataServiceHelper.load("mpdm_gantt_versiontype", "id", qfilter);
        if (versionTypes.length > 0 && Objects.nonNull(versionTypes[0])) {
            DynamicObject version = BusinessDataServiceHelper.newDynamicObject("mpdm_gantt_version");
            version.set(VERSIONTYPE, versionTypes[0]);
            // The code rule reads its number from a temporary mpdm_gantt_version object carrying
            // the configured type; this object is not saved here.
            String number = CodeRuleServiceHelper.readNumber("mpdm_gantt_version", version, "");
            returnMap.put("number", number);
            returnMap.put("name", number);
            // The stored version type is the object passed in by the caller, which may differ from
            // the configuration used for numbering.
            returnMap.put(VERSIONTYPE, object);
            String filterStr = (String) GanttBigObjectCache.get(this.getView().getPageId(), "filterStr");
            returnMap.put("filterstr_tag", filterStr);
        }
        return returnMap;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();
        // A null result means the child form was closed without returning anything, so no action
        // applies.
        if (returnData == null) {
            return;
        }
        ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        String billFormId = formShowParameter.getBillFormId();

        if (StringUtils.equals(CLOSE_SELECTVERSION, actionId)) {
            //查看选择版本
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;

            // Opens the history page for this form with the first selected version's id as the
            // "versionId" parameter; other selected rows are ignored.
            ListShowParameter showParameter = ShowFormHelper.createShowListForm(getPageByBillFormId(billFormId), false, 0, false);
            showParameter.setCustomParam("versionId", selectedRows.get(0).getPrimaryKeyValue().toString());
            this.getView().showForm(showParameter);
        } else if (StringUtils.equals(BAR_SAVEVERSION, actionId) || StringUtils.equals(BAR_PUBLISH, actionId)) {
            // Result of the version name form: saving uses this page's history type, publishing
            // uses its release type.
            Map<String, Object> result = (Map<String, Object>) returnData;
            String versiontype = "";
            if (StringUtils.equals(BAR_PUBLISH, actionId)) {
                // 获取发布版本
                versiontype = getVersionReleaseType(billFormId);
            } else {
                versiontype = this.getVersionType(billFormId, "version");
            }
            QFilter nQFilter = new QFilter("number", "=", versiontype);
            DynamicObject object = BusinessDataServiceHelper.loadSingle("mpdm_gantt_versiontype", FiledSetUtil.queryAllFileds("mpdm_gantt_versiontype", null), nQFilter.toArray());
            // Here the default ("1") configuration supplies the number, and the name typed by the
            // user then replaces the generated name.
            Map<String, Object> returnMapData = this.getParamMap(billFormId, object, "1");
            // Saved and published versions are treated as new versions, so the existence flag is
            // reset before writing.
            GanttBigObjectCache.put(this.getView().getPageId(), "isExist", false);
            returnMapData.put("name", result.get("name"));
            // The publish flag is copied from the form's result; setVersionData treats a missing
            // value as false.
            returnMapData.put(BAR_PUBLISH, result.get(BAR_PUBLISH));
            this.setVersionData(returnMapData);
        } else if (StringUtils.equals(BAR_UPDATEPROGRESS, actionId)) {
            // Refreshes the list after the progress form returns data.
            this.getView().invokeOperation("refresh");
        } else if (StringUtils.equals(BAR_CHANGE, actionId)) {
            // Change of the versions picked in showTaskChangeForm: their tasks and WBS are loaded
            // by version id alone and turned back into unversioned working rows.
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
            List<Long> idlist = selectedRows.stream().map(x -> {
                return Long.parseLong(x.getPrimaryKeyValue().toString());
            }).collect(Collectors.toList());
            QFilter versionfilter = new QFilter("version.id", "in", idlist);//当前版本id
            DynamicObject[] tasks = BusinessDataServiceHelper.load("pmts_task", FiledSetUtil.queryAllFileds("pmts_task", null), new QFilter[]{versionfilter});
            DynamicObject[] wbss = BusinessDataServiceHelper.load("pmts_wbs", FiledSetUtil.queryAllFileds("pmts_wbs", null), new QFilter[]{versionfilter});
            Map<String, DynamicObject[]> resourcePlanMap = new HashMap<>();
            resourcePlanMap.put("pmts_task", tasks);
            resourcePlanMap.put("pmts_wbs", wbss);
            this.setReleaseData(tasks, null, "0");
            this.setReleaseData(wbss, null, "0");
            QFilter idfilter = new QFilter("id", "in", idlist);
            DynamicObject[] versions = BusinessDataServiceHelper.load(MPDM_GANTT_VERSION_TASK, "id,ischange", new QFilter[]{idfilter});
            // Flags every picked version as changed so isRelease no longer blocks a new publish
            // and taskPlanChange skips it.
            for (DynamicObject version : versions) {
                version.set("ischange", true);
            }
            SaveServiceHelper.update(versions);
            GanttVersionCreateService createService = TypesContainer.getOrRegisterSingletonInstance(GanttVersionServiceEnum.getService(GanttVersionServiceEnum.TASK.getType()));
            // Version plans are rebuilt for each picked version with the same task and WBS arrays,
            // which hold the rows of all picked versions.
            Map<Object, DynamicObject> objectMap = BusinessDataServiceHelper.loadFromCache(idlist.toArray(), MPDM_GANTT_VERSION_TASK);
            objectMap.forEach((k, v) -> createService.setVersionPlans(resourcePlanMap, this.getView(), v));
            // Project and plan type come from the current Gantt filter; getFilterId supplies 0 for
            // a missing filter.
            ProjectUtils.updateProjectRelease(getFilterId(PROJECTNUM_ID), getFilterId(PLANTYPE_ID), false);
            this.getView().showSuccessNotification(ResManager.loadKDString("变更成功。", "PmtsGanttVersionPlugin_12", "mmc-fmm-formplugin"));
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * Returns the Gantt filter value for the given key as a long, or 0 when the filter is not set.
     */
    private Long getFilterId(String flag) {
        Object obj = GanttUtils.getFilterValue(flag, this.getView().getPageId());
        if (obj == null) {
            return 0L;
        } else {
            return Long.parseLong(obj.toString());
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // Only Yes regenerates the baseline from the map stashed by the full publish branch; on No
        // the map stays cached until the next full publish overwrites it.
        if (event.getResult() == MessageBoxResult.Yes) {
            // 重新生成基线
            Map<String, Object> returnData = (Map<String, Object>) GanttBigObjectCache.get(this.getView().getPageId(), "returnData");
            this.setVersionData(returnData);
            GanttBigObjectCache.remove(this.getView().getPageId(), "returnData");
        }
    }

    /**
     * 获取当前页面选择任务Id，按所选任务Id进行部分发布创建成新版本
     *
     * @param version
     * @throws Throwable
     * @see void
     */

    private void setVersionDataByPart(DynamicObject version, String billFormId) throws Throwable {
        // The inner try marks the transaction for rollback and rethrows, so try-with-resources
        // closes the handle with the rollback; the success message and refresh run only after the
        // transaction closes without error.
        try (TXHandle txHandle = TX.required("setVersionData")) {
            try {
                ListView listView = (ListView) this.getView();
                // Project and multi-value filters are read from the Gantt filter; getMuBaseData
                // adds missing entries to the version's existing collections and never removes
                // entries already stored.
                DynamicObject projectnum = this.getBaseData("pmpd_project", PROJECTNUM_ID);
                MulBasedataDynamicObjectCollection planareas = this.getMuBaseData("fmm_planningarea", PLANAREA_ID, "planarea", version);
                MulBasedataDynamicObjectCollection trades = this.getMuBaseData("mpdm_professiona", TRADE_ID, "trade", version);
                MulBasedataDynamicObjectCollection areas = this.getMuBaseData("mpdm_areaproperty", AREAS_ID, "areas", version);
                version.set("projectnum", projectnum);
                version.set("taskplantype", listView.getBillFormId());
                // On the project Gantt page the plan type, plan area and trade already on the
                // baseline are left as they are; other pages overwrite them from the filter, and
                // only the region plan page also updates areas.
                if (!StringUtils.equals(billFormId, PAGE_PMTS_TASK_GANTT)) {//判断是项目表层还是编制版表层
                    DynamicObject plantype = this.getBaseData("fmm_plantype", PLANTYPE_ID);
                    version.set("plantype", plantype);//编制版本
                    version.set("planarea", planareas);//用途
                    version.set("trade", trades);

                    if (StringUtils.equals(billFormId, "pmts_task_regionplan")) {
                        version.set("areas", areas);//区域
                    }
                }

                // A partial publish counts as both modification and audit by the current user at
                // the current time in milliseconds.
                version.set("modifier", RequestContext.get().getCurrUserId());
                version.set("modifytime", System.currentTimeMillis());
                version.set("auditor", RequestContext.get().getCurrUserId());
                version.set("audittime", System.currentTimeMillis());

                //读取保存部分查询条件
                String filterStr = (String) GanttBigObjectCache.get(this.getView().getPageId(), "filterStr");
                // The baseline keeps its stored filter; the new filter is merged into it so the
                // saved filter still describes the combined scope.
                Map<String, JSONObject> oldGtFilterMap = JSONObject.parseObject(version.getString("filterstr_tag"), Map.class);
                Map<String, JSONObject> newGtFilterMap = JSONObject.parseObject(filterStr, Map.class);

                // Identity keys (Gantt entity, view scheme, org, project, and plan type except on
                // the project Gantt page) are kept from the new filter unchanged.
                List<String> keyList = Arrays.asList("ganttentity.id", "viewscheme.id", "useorg.id", PROJECTNUM_ID, !StringUtils.equals(billFormId, PAGE_PMTS_TASK_GANTT) ? PLANTYPE_ID : "");
                Iterator<Map.Entry<String, JSONObject>> newIter = newGtFilterMap.entrySet().iterator();
                while (newIter.hasNext()) {
                    Map.Entry<String, JSONObject> filterEntry = newIter.next();
                    if (keyList.contains(filterEntry.getKey())) {
                        continue;
                    }
                    // The plan start date range is widened to cover both ranges: the earlier start
                    // and the later end win. Example: an old range of day 10 to day 20 and a new
                    // range of day 5 to day 15 give day 5 to day 20.
                    if (filterEntry.getKey().equals("planstartdate")) {
                        JSONObject newvalue = filterEntry.getValue();
                        JSONObject oldvalue = oldGtFilterMap.get(filterEntry.getKey());
                        // Assumes the stored filter also has a plan start date entry.
                        JSONArray oldvalues = oldvalue.getJSONArray("value");
                        JSONArray newvalues = newvalue.getJSONArray("value");
                        JSONArray values = new JSONArray(2);
                        // If either range is empty or either does not hold exactly two values, the
                        // merged value is left as an empty array.
                        if (!oldvalues.isEmpty() && !newvalues.isEmpty()) {
                            if (oldvalues.size() == newvalues.size() && oldvalues.size() == 2) {
                                Date oldStartDate = DateUtils.parseDate(oldvalues.getString(0), DATE_FORMAT);
                                Date newStartDate = DateUtils.parseDate(newvalues.getString(0), DATE_FORMAT);
                                Date oldEndDate = DateUtils.parseDate(oldvalues.getString(1), DATE_FORMAT);
                                Date newEndDate = DateUtils.parseDate(newvalues.getString(1), DATE_FORMAT);
                                if (newStartDate.before(oldStartDate)) {
                                    values.add(newvalues.getString(0));
                                } else {
                                    values.add(oldvalues.getString(0));
                                }

                                if (newEndDate.after(oldEndDate)) {
                                    values.add(newvalues.getString(1));
                                } else {
                                    values.add(oldvalues.getString(1));
                                }
                            }
                        }
                        newvalue.put("value", values);
                    } else {
                        // Any other filter key is dropped from the saved filter, so only identity
                        // keys and the start date range remain.
                        newIter.remove();
                    }
                }

                version.set("filterstr_tag", JSONObject.toJSONString(newGtFilterMap));
                // The version record is saved before createVersion builds its contents, so the
                // service works on a persisted record.
                SaveServiceHelper.save(new DynamicObject[]{version});
                GanttVersionCreateService createService = TypesContainer.getOrRegisterSingletonInstance(GanttVersionServiceEnum.getService(GanttVersionServiceEnum.TASK.getType()));
                createService.createVersion(version, this.getView());
                DynamicObject versiontype = (DynamicObject) version.get(VERSIONTYPE);
                // Baseline types get an extra "saveversion" operation on the version task entity
                // after creation.
                if (StringUtils.contains(versiontype.getString("number"), "baseline")) {
                    OperationServiceHelper.executeOperate("saveversion", MPDM_GANTT_VERSION_TASK, new DynamicObject[]{version}, OperateOption.create());
                }

                GanttBigObjectCache.remove(this.getView().getPageId(), "isExist");
            } catch (Throwable e) {
                // 发生异常回滚
                // 这里捕获到异常之后设置为事务回滚，然后再抛出异常，当前事务会在 try-with-resources 语句块中自动关闭。
                txHandle.markRollback();
                throw e;
            }
        }
        this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "ResourcePlanWorkBenchPlugin_3", "mmc-pmpd-formplugin"));
        this.getView().invokeOperation("refresh");
    }

    /**
     * 保存版本信息到版本任务表中
     *
     * @param returnData
     * @return void
     */
    private void setVersionData(Map<String, Object> returnData) {
        // An empty map means getParamMap found no matching configuration, so no version is written
        // and no message is shown.
        if (returnData.isEmpty()) {
            return;
        }
        try (TXHandle txHandle = TX.required("setVersionData")) {
            try {
                ListView listView = (ListView) this.getView();
                // Each call creates a new version record, unlike setVersionDataByPart, which
                // updates an existing baseline.
                DynamicObject version = BusinessDataServiceHelper.newDynamicObject(MPDM_GANTT_VERSION_TASK);
                DynamicObject projectnum = this.getBaseData("pmpd_project", PROJECTNUM_ID);
                DynamicObject plantype = this.getBaseData("fmm_plantype", PLANTYPE_ID);
                MulBasedataDynamicObjectCollection planareas = this.getMuBaseData("fmm_planningarea", PLANAREA_ID, "planarea", version);
                MulBasedataDynamicObjectCollection trades = this.getMuBaseData("mpdm_professiona", TRADE_ID, "trade", version);
                MulBasedataDynamicObjectCollection areas = this.getMuBaseData("mpdm_areaproperty", AREAS_ID, "areas", version);
                //设置版本基础数据
                version.set("projectnum", projectnum);
                version.set("taskplantype", listView.getBillFormId());
                version.set("planarea", planareas);//用途
                version.set("plantype", plantype);//编制版本
                version.set("trade", trades);
                version.set("areas", areas);
                // Marks the version as created from this page.
                version.set("sourcetype", "1");
                if (returnData.containsKey("name")) {
                    version.set("name", returnData.get("name"));
                }
                Boolean publish = returnData.get(BAR_PUBLISH) == null ? Boolean.FALSE : (Boolean) returnData.get(BAR_PUBLISH);
                version.set("currentpublish", publish);
                // Publishing writes the release data and returns early, so it skips createVersion
                // and the generic "保存成功" message and shows "发布成功" instead.
                if (publish) {
                    // 如果是发布版本，则设置状态为发布状态
                    ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
                    List<GanttRowDataModel> ganttRowDataModelList = (List<GanttRowDataModel>) GanttBigObjectCache.get(this.getView().getPageId(), "dataList");
                    List<GanttRowDataModel> wbsSelectList = ganttRowDataModelList.stream().filter(x -> x.getIsSelect()).collect(Collectors.toList());
                    String billFormId = formShowParameter.getBillFormId();
                    String publishtype = "";
                    // Publish type is derived from the page and the selection: no selected rows
                    // gives "1" on the project Gantt page and "3" elsewhere; any selected row
                    // gives "2" or "4". isRelease and taskPlanChange read these codes.
                    if (wbsSelectList.isEmpty()) {
                        publishtype = billFormId.equals(PAGE_PMTS_TASK_GANTT) ? "1" : "3";
                    } else {
                        publishtype = billFormId.equals(PAGE_PMTS_TASK_GANTT) ? "2" : "4";
                    }
                    version.set("publishtype", publishtype);
                    // The id is assigned before updateHistoryVersionPublish, which links the
                    // working rows to this version object.
                    version.set("id", ID.genLongId());
                    this.updateHistoryVersionPublish(version);
                    GanttVersionCreateService.setVersion(returnData, version);
                    this.getView().showSuccessNotification(ResManager.loadKDString("发布成功。", "PmtsGanttVersionPlugin_15", "mmc-fmm-formplugin"));
                    // A missing project or plan type filter is passed as 0; true sets the
                    // project's release state.
                    ProjectUtils.updateProjectRelease(projectnum == null ? 0L : projectnum.getLong("id"), plantype == null ? 0L : plantype.getLong("id"), true);
                    this.getView().invokeOperation("refresh");
                    return;

                }
                // Non-publish versions get their fields from the map and their contents from the
                // version service.
                GanttVersionCreateService.setVersion(returnData, version);
                GanttVersionCreateService createService = TypesContainer.getOrRegisterSingletonInstance(GanttVersionServiceEnum.getService(GanttVersionServiceEnum.TASK.getType()));
                createService.createVersion(version, this.getView());
                DynamicObject versiontype = (DynamicObject) version.get(VERSIONTYPE);
                // 如果是基线版本，则在创建完成后再发起一次保存操作
                if (StringUtils.contains(versiontype.getString("number"), "baseline")) {
                    OperationServiceHelper.executeOperate("saveversion", MPDM_GANTT_VERSION_TASK, new DynamicObject[]{version}, OperateOption.create());
                }
                GanttBigObjectCache.remove(this.getView().getPageId(), "isExist");
            } catch (Throwable e) {
                // 发生异常回滚
                // 这里捕获到异常之后设置为事务回滚，然后再抛出异常，当前事务会在 try-with-resources 语句块中自动关闭。
                txHandle.markRollback();
                throw e;
            }
        }
        this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "ResourcePlanWorkBenchPlugin_3", "mmc-pmpd-formplugin"));
        this.getView().invokeOperation("refresh");
    }

    /**
     * Replaces earlier published data with the working rows: it collects the project's current
     * published versions already flagged as changed (narrowed by plan type when the new version
     * has one), deletes those versions with their WBS and tasks, then stamps the working WBS and
     * tasks as released under the new version. When rows are selected, only the selected WBS
     * subtree is released and only versions holding matching WBS numbers are deleted.
     */
    public void updateHistoryVersionPublish(DynamicObject newVersion) {
        /**
         * 删除历史发布版本数据，并将当前数据发布到新版本
         *
         */
        Object obj = GanttUtils.getFilterValue(PROJECTNUM_ID, this.getView().getPageId());
        if (Objects.nonNull(obj)) {
            Long projectnumId = Long.parseLong(obj.toString());
            List<QFilter> taskFilters = new ArrayList<>(4);
            List<QFilter> wbsFilters = new ArrayList<>(4);
            List<QFilter> versionFilters = new ArrayList<>(4);
            QFilter qFilter = new QFilter("projectnum", "=", projectnumId);//项目
            QFilter vfilter = new QFilter("version.id", "is null", null);
            vfilter.or("version.id", "=", 0);//当前版本id
            taskFilters.add(qFilter);
            taskFilters.add(vfilter);
            versionFilters.add(qFilter);
            if (newVersion.getDynamicObject("plantype") != null) {
                //判断类型
                QFilter plantypeFilter = new QFilter(PLANTYPE_ID, "=", newVersion.getDynamicObject("plantype").getLong("id"));//编制版本
                taskFilters.add(plantypeFilter);
                versionFilters.add(plantypeFilter);
            }
            //wbs与任务使用相同的基础过滤条件
            wbsFilters.addAll(taskFilters);
            // Only published versions already flagged as changed are replaced; an unchanged
            // published version is not deleted here.
            QFilter isphchangeFilter = new QFilter("ischange", "=", "1");
            QFilter currentpublishFilter = new QFilter("currentpublish", "=", "1");
            versionFilters.add(isphchangeFilter);
            versionFilters.add(currentpublishFilter);
            /**
             * 查看特定wbs选择
             */
            List<GanttRowDataModel> ganttRowDataModelList = (List<GanttRowDataModel>) GanttBigObjectCache.get(this.getView().getPageId(), "dataList");
            List<GanttRowDataModel> selectWbsList = ganttRowDataModelList.stream().filter(x -> x.getIsSelect()).collect(Collectors.toList());
            List<Long> versionIds = new ArrayList<>();
            DynamicObjectCollection versionTasks = QueryServiceHelper.query(MPDM_GANTT_VERSION_TASK, "id", versionFilters.toArray(new QFilter[versionFilters.size()]));
            for (DynamicObject versionTask : versionTasks) {
                versionIds.add(versionTask.getLong("id"));
            }
            // A selection is expanded to each selected row's ancestors, their children and all
            // descendants so the released part stays a connected tree.
            if (!selectWbsList.isEmpty()) {//如果选择了部分wbs做全量发布，有限基于wbs选择
                List<GanttRowDataModel> wbsList = ganttRowDataModelList.stream()
                        .filter(x -> StringUtils.equals(x.getEntityFlag(), "pmts_wbs"))
                        .collect(Collectors.toList());
                //转换所有选择wbs以其父子wbs为集合
                Set<Long> wbsIdSet = new HashSet<>(selectWbsList.size());
                for (GanttRowDataModel ganttRowDataModel : selectWbsList) {
                    wbsIdSet.add(Long.parseLong(ganttRowDataModel.getObjId()));
                    this.findParentWbsId(ganttRowDataModel.getObjId(), wbsList, wbsIdSet);
                    this.findChildWbsId(ganttRowDataModel.getObjId(), wbsList, wbsIdSet);
                }
                // Tasks are limited to those under the expanded WBS set and WBS rows to the set
                // itself.
                taskFilters.add(new QFilter("wbs.id", "in", wbsIdSet.toArray()));
                QFilter wbsQilter = new QFilter("id", "in", wbsIdSet.toArray());
                wbsFilters.add(wbsQilter);
                QFilter vwbsQilter = new QFilter("version.id", "in", versionIds.toArray());
                DynamicObjectCollection wbsCollection = QueryServiceHelper.query("pmts_wbs", "number", wbsQilter.toArray());
                DynamicObjectCollection vwbsCollection = QueryServiceHelper.query("pmts_wbs", "number,version.id", vwbsQilter.toArray());
                // With a selection, the candidate versions are narrowed to those owning a WBS
                // whose number contains "&" and contains a selected WBS number.
                versionIds.clear();

                // The labelled continue stops at the first match for each selected WBS, so each
                // WBS adds at most one version id.
                out:
                for (DynamicObject wbs : wbsCollection) {
                    String number = wbs.getString("number");
                    for (DynamicObject vwbs : vwbsCollection) {
                        String vnumber = vwbs.getString("number");
                        if (vnumber.contains("&") && vnumber.contains(number)) {
                            versionIds.add(vwbs.getLong("version.id"));
                            continue out;
                        }
                    }
                }
            }

            // Deletes the chosen version records, then their WBS and tasks, before the working
            // rows are linked to the new version.
            QFilter vidQfilter = new QFilter("id", "in", versionIds.toArray());
            QFilter versonidQfilter = new QFilter("version.id", "in", versionIds.toArray());
            DeleteServiceHelper.delete(MPDM_GANTT_VERSION_TASK, vidQfilter.toArray());
            DeleteServiceHelper.delete("pmts_wbs", versonidQfilter.toArray());
            DeleteServiceHelper.delete("pmts_task", versonidQfilter.toArray());
            DynamicObject[] wbss = BusinessDataServiceHelper.load("pmts_wbs", FiledSetUtil.queryAllFileds("pmts_wbs", null), wbsFilters.toArray(new QFilter[wbsFilters.size()]));
            DynamicObject[] tasks = BusinessDataServiceHelper.load("pmts_task", FiledSetUtil.queryAllFileds("pmts_task", null), taskFilters.toArray(new QFilter[taskFilters.size()]));
            this.setReleaseData(wbss, newVersion, "1");
            if (tasks != null && tasks.length > 0) {
                // The set of task ids is sent to the pmts business service "calSysPrecent" before
                // the tasks are stamped as released; tasks are only stamped when at least one was
                // loaded.
                DispatchServiceHelper.invokeBizService("mmc", "pmts", "ICalSysPrecentService", "calSysPrecent", new Object[]{new HashSet<>(Arrays.stream(tasks).map(x -> x.getLong("id")).collect(Collectors.toList()))});
                this.setReleaseData(tasks, newVersion, "1");
            }
        }
    }

    /**
     * Walks up the cached WBS tree: it finds the row whose child list holds selfId, adds that
     * parent and all its children (selfId's siblings) to the set, then repeats from the parent.
     * Example: for C under B under A, it adds B and B's children, then A and A's children. The
     * walk ends when no parent row is found.
     */
    private void findParentWbsId(String selfId, List<GanttRowDataModel> wbsRowDataModelList, Set<Long> wbsIdSet) {
        String id = "";
        out:
        for (GanttRowDataModel ganttRowDataModel : wbsRowDataModelList) {
            List<GanttRowDataModel> childNodes = ganttRowDataModel.getChildNodes();
            if (ganttRowDataModel.getEntityFlag().equals("pmpd_project")) {
                continue;
            }
            for (GanttRowDataModel childNode : childNodes) {
                if (StringUtils.equals(childNode.getObjId(), selfId)) {
                    wbsIdSet.add(Long.parseLong(ganttRowDataModel.getObjId()));
                    id = ganttRowDataModel.getObjId();
                    childNodes.forEach(obj -> {
                        wbsIdSet.add(Long.parseLong(obj.getObjId()));
                    });
                    break out;
                }
            }
        }
        if (StringUtils.isNotEmpty(id)) {
            this.findParentWbsId(id, wbsRowDataModelList, wbsIdSet);
        }
    }

    /**
     * Adds every row whose parent id equals selfId, then recurses on each of them, so all
     * descendants end up in the set. It relies on the rows forming a tree without cycles.
     */
    private void findChildWbsId(String selfId, List<GanttRowDataModel> wbsRowDataModelList, Set<Long> wbsIdSet) {
        List<String> idlist = new ArrayList<>(16);
        for (GanttRowDataModel ganttRowDataModel : wbsRowDataModelList) {
            if (StringUtils.equals(ganttRowDataModel.getParentObjId(), selfId)) {
                wbsIdSet.add(Long.parseLong(ganttRowDataModel.getObjId()));
                idlist.add(ganttRowDataModel.getObjId());
            }
        }
        if (!idlist.isEmpty()) {
            idlist.forEach(id -> {
                this.findChildWbsId(id, wbsRowDataModelList, wbsIdSet);
            });
        }
    }

    //对已经发布的任务和wbs版本状态进行操作
    private void setReleaseData(DynamicObject[] datas, DynamicObject newVersion, String releasestatus) {
        Date releasetime = new Date();
        for (DynamicObject data : datas) {
            data.set("releasestatus", releasestatus);
            data.set("version", newVersion);
            data.set("status", "1".equals(releasestatus) ? "C" : "A");
            if (data.getDataEntityType().getName().equals("pmts_task")) {
                if (data.getDate("releasetime") == null) {
                    data.set("releasetime", releasetime);
                }
            }
        }
        SaveServiceHelper.update(datas);
    }

    /**
     * Loads the record named by a single-id Gantt filter, or returns null when that filter is not
     * set; callers then store null on the version.
     */
    private DynamicObject getBaseData(String entityName, String key) {
        DynamicObject object = null;
        Object obj = GanttUtils.getFilterValue(key, this.getView().getPageId());
        if (Objects.nonNull(obj)) {
            long pid = Long.parseLong(obj.toString());
            object = BusinessDataServiceHelper.loadSingle(pid, entityName);
        }
        return object;
    }

    /**
     * Merges the ids of a Gantt filter into the version's multi-basedata collection: ids already
     * present are skipped and each new id gets a row with a generated pkid and the loaded record.
     * A list value and a single Long value are both handled; any other value type returns the
     * collection unchanged, and a missing filter returns null.
     */
    private MulBasedataDynamicObjectCollection getMuBaseData(String entityName, String key, String field,
                                                             DynamicObject version) {
        Object value = GanttUtils.getFilterValue(key, this.getView().getPageId());
        if (value == null) {
            return null;
        }
        MulBasedataDynamicObjectCollection objects = (MulBasedataDynamicObjectCollection) version.get(field);

        if (value instanceof List<?>) {
            List<Long> idlist = (List<Long>) GanttUtils.getFilterValue(key, this.getView().getPageId());
            if (!CollectionUtils.isEmpty(idlist)) {
                // One id block is generated for the whole list; the index advances only when a row
                // is added, so it never passes the number of ids.
                long[] longs = DB.genGlobalLongIds(idlist.size());
                int i = 0;
                for (Long id : idlist) {
                    boolean flag = false;
                    for (DynamicObject object : objects) {
                        if (object.getDynamicObject("fbasedataid").getLong("id") == id.longValue()) {
                            flag = true;
                            break;
                        }
                    }
                    if (!flag) {
                        DynamicObject dynamicObject = objects.addNew();
                        DynamicObject object = BusinessDataServiceHelper.loadSingle(id, entityName);
                        dynamicObject.set("pkid", longs[i]);
                        dynamicObject.set("fbasedataid", object);
                        dynamicObject.set("fbasedataid_id", dynamicObject.get("fbasedataid_id"));
                        i++;
                    }
                }
            }

        } else if (value instanceof Long) {
            Long id = (Long) value;
            boolean flag = false;
            for (DynamicObject object : objects) {
                if (object.getDynamicObject("fbasedataid").getLong("id") == id.longValue()) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                long pkid = DB.genGlobalLongId();
                DynamicObject dynamicObject = objects.addNew();
                DynamicObject object = BusinessDataServiceHelper.loadSingle(id, entityName);
                dynamicObject.set("pkid", pkid);
                dynamicObject.set("fbasedataid", object);
                dynamicObject.set("fbasedataid_id", dynamicObject.get("fbasedataid_id"));
            }
            return objects;
        }
        return objects;
    }

}
