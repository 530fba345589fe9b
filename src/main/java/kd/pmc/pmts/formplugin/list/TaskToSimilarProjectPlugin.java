/*
 * Copies the WBS nodes and tasks of a chosen source project into the project picked in this task
 * list's filter, as new records. Two toolbar items start it. One opens a similar-project
 * calculation form and takes the first project of each returned group; the other opens a
 * single-select project lookup. Both return through closedCallBack into generateByProject, which
 * clones WBS nodes first and keeps an old-id-to-clone map so parent and task WBS links can be
 * repointed. It then clones tasks and keeps an old-to-new task id map, which is used to shift plan
 * dates, relink predecessor and successor rows and record task-to-model relations. Outside the
 * Gantt bill form, when a plan-type filter is set, both queries also filter by plan type and model
 * matches are saved; the list is refreshed at the end.
 */
package kd.pmc.pmts.formplugin.list;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.id.ID;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmc.pmts.common.helper.ProjectToSimilarProjectHelper;

/**
 * List plugin whose view must be an IListView and whose show parameter must be a
 * ListShowParameter, since getOrgId and generateByProject cast to those types.
 */
public class TaskToSimilarProjectPlugin extends AbstractListPlugin {

    /**
     * Serves both as the toolbar item key and as the close-callback action id, so closedCallBack
     * can tell which dialog returned.
     */
    private static final String TBL_SIMILARPROJECT = "similarproject";
    /**
     * Form id of the similar-project calculation dialog opened by showBillFrom.
     */
    private static final String ENTITY_PMPD_CALCSIMILARPROJ = "pmpd_calcsimilarproj";
    /**
     * Like TBL_SIMILARPROJECT, this is both the toolbar key and the callback id, here for the
     * project lookup.
     */
    private static final String TBL_GENERATEBYPROJECT = "generatebyproject";

    @Override
    public void registerListener(EventObject e) {
        // Only items of this toolbar reach itemClick; keys other than the two constants do nothing
        // there.
        this.addItemClickListeners("toolbarap1");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if (StringUtils.equals(TBL_SIMILARPROJECT, evt.getItemKey())) { //相似项目
            showBillFrom(ENTITY_PMPD_CALCSIMILARPROJ);

        } else if (StringUtils.equals(TBL_GENERATEBYPROJECT, evt.getItemKey())) {  //项目生成
            showBillList(ENTITY_PMPD_CALCSIMILARPROJ);
        }

    }

    /**
     * Opens the project F7 list as a 1000 by 500 modal lookup that allows one row; the chosen row
     * comes back to closedCallBack under the generatebyproject action id.
     */
    private void showBillList(String entityPmpdCalcsimilarproj) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("pmpd_project_f7");
        showParameter.setBillFormId("pmpd_project");
        showParameter.setMultiSelect(false);
        showParameter.setShowTitle(false);
        showParameter.setShowFrequent(true);
        StyleCss styleCss = new StyleCss();
        styleCss.setHeight("500");
        styleCss.setWidth("1000");
        showParameter.getOpenStyle().setInlineStyleCss(styleCss);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setStatus(OperationStatus.EDIT);
        showParameter.setF7Style(1);
        showParameter.setLookUp(true);
        showParameter.setCloseCallBack(new CloseCallBack(this, TBL_GENERATEBYPROJECT));
        this.getView().showForm(showParameter);
    }

    private void showBillFrom(String formId) {
        // Nothing opens without a form id, or when no project is set in the list's projectnum
        // filter, because the dialog needs a source project id.
        if (StringUtils.isBlank(formId)) return;
        String orgId = getOrgId();
        Object project = GanttUtils.getFilterValue("projectnum.id", this.getView().getPageId());
        if (project == null)
            return;
        String projectId = project.toString();
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        OpenStyle openStyle = showParameter.getOpenStyle();
        openStyle.setShowType(ShowType.Modal);
        showParameter.setStatus(OperationStatus.EDIT);
        // The org, entity number and project id travel as custom params for the dialog to read.
        showParameter.setCustomParam("projectorg", orgId);
        showParameter.setCustomParam("entitynumber", "pmpd_project");
        showParameter.setCustomParam("sourceid", projectId);
        showParameter.setCloseCallBack(new CloseCallBack(this, TBL_SIMILARPROJECT));
        this.getView().showForm(showParameter);
    }

    /**
     * Prefers the first value of the list's useorg.id filter and falls back to the page-cache
     * entry verifyOrg; the result is null when neither is set, and updateTask and updateWbs pass
     * it to Long.parseLong, so an org must be resolvable before generation.
     */
    private String getOrgId() {
        ControlFilters filters = ((IListView) this.getView()).getControlFilters();
        List<Object> createOrg = filters.getFilter("useorg.id");
        String orgId = this.getPageCache().get("verifyOrg");
        if (createOrg != null && !createOrg.isEmpty()) {
            // The cast assumes the filter values are held as strings.
            orgId = (String) createOrg.get(0);
        }
        return orgId;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        if (StringUtils.equals(TBL_SIMILARPROJECT, e.getActionId())) {
            // The dialog returns a map whose similarProject entry is a JSON string; closing
            // without data gives null and nothing happens.
            Map<String, String> result = (Map<String, String>) e.getReturnData();
            if (result == null) return;
            String similarProject = result.get("similarProject");
            similarProjectToProject(similarProject);
        } else if (StringUtils.equals(TBL_GENERATEBYPROJECT, e.getActionId())) {  //项目生成
            ListSelectedRowCollection result = (ListSelectedRowCollection) e.getReturnData();
            if (result == null) return;
            // Only the first selected key is used, matching the single-select lookup; the key is
            // turned into a long through its string form.
            resourceplanByProject(Long.parseLong(result.getPrimaryKeyValues()[0].toString()));
        }
    }

    /**
     * 通过资源计划生成wbs任务
     *
     * @param project
     */
    private void resourceplanByProject(long project) {
        // Both dialog callbacks end here; the argument is the source project whose plan is copied,
        // while the target comes from the list filter inside generateByProject.
        generateByProject(project);
    }

    /**
     * 获取资源计划
     *
     * @return
     */
    public Set<Long> getResourcePlan(long project) {
        // Returns the given project plus every project listed on the resource plans that the
        // project's entryentity1 rows cite as their source bill; the sets drop duplicates, so a
        // project cited twice appears once.
        Set<Long> projects = new HashSet<>(8);
        projects.add(project);
        Set<Long> resourceplanIds = new HashSet<>(8);

        QFilter[] qFilters = new QFilter("id", "=", project).toArray();
        String selectFields = "entryentity1.sourcebilltype.number,entryentity1.sourcebillid";
        DynamicObjectCollection dobjCollection = QueryServiceHelper.query("pmpd_project", selectFields, qFilters);
        for (Iterator<DynamicObject> iterator = dobjCollection.iterator(); iterator.hasNext(); ) {
            DynamicObject dobj = iterator.next();
            // Rows of other source bill types and rows without a source id are skipped.
            if ("pmpd_resourceplan".equals(dobj.getString("entryentity1.sourcebilltype.number"))) {
                if (dobj.getString("entryentity1.sourcebillid") != null) {
                    resourceplanIds.add(Long.parseLong(dobj.getString("entryentity1.sourcebillid")));
                }
            }
        }

        // The second query runs only when at least one resource plan was found; otherwise the
        // result holds just the input project.
        if (!resourceplanIds.isEmpty()) {
            qFilters = new QFilter("id", "in", resourceplanIds).toArray();
            selectFields = "entry_project.projcet";
            DynamicObjectCollection projectCollect = QueryServiceHelper.query("pmpd_resourceplan", selectFields, qFilters);
            for (Iterator<DynamicObject> iter = projectCollect.iterator(); iter.hasNext(); ) {
                DynamicObject selectRowData = iter.next();
                projects.add(selectRowData.getLong("entry_project.projcet"));
            }
        }
        return projects;
    }

    private void generateByProject(long project) {
        // The target is the project in the list's projectnum filter, and without it nothing is
        // generated; the project parameter is the source.
        Object filterProject = GanttUtils.getFilterValue("projectnum.id", this.getView().getPageId());
        if (filterProject == null)
            return;
        String newProjectId = filterProject.toString();
        DynamicObject projectDyn = BusinessDataServiceHelper.loadSingle(Long.parseLong(newProjectId), "pmpd_project");
        // wbsOldNew maps a source WBS id to its clone and taskOldNew maps a source task id to the
        // new task id; updateWbs and updateTask fill them and every later step reads them, so the
        // clone steps must run first.
        Map<Long, DynamicObject> wbsOldNew = new HashMap<>(8);
        Map<Long, Long> taskOldNew = new HashMap<>(8);
        DynamicObject[] newWbsDyns = null;
        DynamicObject[] newTaskDyns = null;
        Map<Long, List<Map<String, Object>>> taskRelations = new HashMap<>(8);

        // Only version 0 rows of the source project are copied.
        QFilter qFilterVersion = new QFilter("version", "=", 0L);
        QFilter qFilterProjectNum = new QFilter("projectnum", "=", project);

        ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        String billFormId = formShowParameter.getBillFormId();
        Object plantypes = GanttUtils.getFilterValue("plantype.id", this.getView().getPageId());
        // Lists opened from the Gantt bill form never add the plan-type condition, whatever the
        // plantype filter holds.
        if (!StringUtils.equals("pmts_task_gantt", billFormId)) { //不是甘特图进来的涉及到计划索引
            if (plantypes != null) { //计划索引不为空才进行相似项目计划索引过滤
                QFilter qFilterPlanType = new QFilter("plantype", "=", plantypes);
                // The return value of and() is not kept, so the plan-type condition reaches the
                // query only through qFilterProjectNum itself.
                qFilterProjectNum.and(qFilterPlanType);
            }
        }

        //wbs
        DynamicObject[] wbsDyns = ProjectToSimilarProjectHelper.getWbs(project, new QFilter[]{qFilterVersion, qFilterProjectNum});
        if (wbsDyns.length > 0) {
            // updateWbs fills wbsOldNew before this loop, so each parent lookup below can find the
            // clone of a copied parent.
            newWbsDyns = updateWbs(wbsDyns, projectDyn, wbsOldNew);
            //处理wbs的父节点
            for (DynamicObject wbs :
                    newWbsDyns) {
                if (wbs.getLong("parent.id") != 0) {
                    // The clone still points at the source parent and is repointed to that
                    // parent's clone; a parent outside the copied set maps to null, and root nodes
                    // with parent id 0 are left alone.
                    wbs.set("parent", wbsOldNew.get(wbs.get("parent.id")));
                }
            }
        }

        // Fresh filter objects are built so the task query does not share the instances already
        // handed to getWbs.
        qFilterVersion = new QFilter("version", "=", 0L);
        qFilterProjectNum = new QFilter("projectnum", "=", project);
        if (!StringUtils.equals("pmts_task_gantt", billFormId)) {
            if (plantypes != null) { //计划索引不为空才进行相似项目计划索引过滤
                QFilter qFilterPlanType = new QFilter("plantype", "=", plantypes);
                qFilterProjectNum.and(qFilterPlanType);
            }
        }

        //task
        DynamicObject[] taskDyns = ProjectToSimilarProjectHelper.getTask(project, new QFilter[]{qFilterVersion, qFilterProjectNum});
        //查询模型
        if (!StringUtils.equals("pmts_task_gantt", billFormId)) { //不是甘特图进来的涉及到计划索引
            if (plantypes != null) {
                // Model matches are looked up from the unmodified source tasks and keyed by source
                // task id; saveBindOrderModel later translates those keys through taskOldNew.
                // Every branch keeps all tasks, so matching removes none.
                taskRelations = getTaskMromanuftech(project, Long.parseLong(newProjectId), taskDyns);
                if (taskDyns.length > 0) {
                    newTaskDyns = taskDyns;
                } else {
                    newTaskDyns = new DynamicObject[0];
                }
            } else {
                newTaskDyns = taskDyns;
            }
        } else {
            newTaskDyns = taskDyns;
        }
        if (newTaskDyns.length > 0) {
            //处理tasknum（wbs、种子id、项目、测算状态、执行状态、版本null、）
            newTaskDyns = updateTask(newTaskDyns, projectDyn, wbsOldNew, taskOldNew);
            // The source project is loaded because the day-index service is keyed by it.
            DynamicObject oldProjectDyn = BusinessDataServiceHelper.loadSingle(project, "pmpd_project");
            //更新时间和前后置
            updateTaskTime(newTaskDyns, taskOldNew, projectDyn, oldProjectDyn);
            updatePrepositionPostpositionTask(newTaskDyns, taskOldNew, "prepositiontaskentry", "prepositiontask");
            updatePrepositionPostpositionTask(newTaskDyns, taskOldNew, "postpositiontaskentry", "postpositiontask");
        }

        //保存任务和模型的关系到中间表
        if (!StringUtils.equals("pmts_task_gantt", billFormId)) {
            if (plantypes != null) {
                if (!taskRelations.isEmpty()) {
                    // Runs after updateTask so taskOldNew holds the new ids; the relation records
                    // are saved before the WBS and tasks themselves.
                    saveBindOrderModel(taskRelations, taskOldNew);
                }
            }
        }
        //保存WBS和task
        if (newWbsDyns != null && newWbsDyns.length > 0) {
            // WBS nodes are saved before the tasks that reference them.
            SaveServiceHelper.save(newWbsDyns);
            BaseDataServiceHelper.baseDataAddnewHandler(newWbsDyns);
        }
        if (newTaskDyns != null && newTaskDyns.length > 0) {
            SaveServiceHelper.save(newTaskDyns);
            BaseDataServiceHelper.baseDataAddnewHandler(newTaskDyns);
        }

        // Reloads the list so the copied tasks show up.
        this.getView().invokeOperation("refresh");
    }

    private void updateTaskTime(DynamicObject[] newTaskDyns, Map<Long, Long> taskOldNew, DynamicObject projectDyn, DynamicObject oldProjectDyn) {
        // Asks the fmm ProjectService for the source project's start and end day indexes per task,
        // keyed by source task id, and for the target project's first day; each new task is
        // matched back to its source id by scanning taskOldNew.
        Map<Long, Map<String, Integer>> projectTaskMap = (Map<Long, Map<String, Integer>>) DispatchServiceHelper.invokeBizService("mmc", "fmm", "ProjectService", "getTaskDateIndex", new Object[]{oldProjectDyn.getPkValue()});
        Date projectDayOne = (Date) DispatchServiceHelper.invokeBizService("mmc", "fmm", "ProjectService", "getProjectDayOne", new Object[]{projectDyn.getPkValue()});
        long dayOneTime = projectDayOne == null ? 0L : projectDayOne.getTime();
        for (DynamicObject task : newTaskDyns) {
            for (Map.Entry<Long, Long> oldNewEntry : taskOldNew.entrySet()) {
                // When the target project has no first day, no dates change; once a match is
                // found, that source task's index map must be present.
                if (projectDayOne != null && task.getLong("id") == oldNewEntry.getValue()) {
                    Map<String, Integer> taskMap = projectTaskMap.get(oldNewEntry.getKey());
                    Integer start = taskMap.get("start");
                    Integer end = taskMap.get("end");
                    if (start != null) {
                        long newPlanStartDate = 0;
                        // Positive indexes count from 1: index 1 is the first day itself and index
                        // 3 is two days later. Zero and negative values are used directly as
                        // offsets, so 0 also lands on the first day and -2 lands two days before
                        // it.
                        if (start > 0) {
                            newPlanStartDate = dayOneTime + (start - 1) * 1000L * 60 * 60 * 24;
                        } else {
                            newPlanStartDate = dayOneTime + start * 1000L * 60 * 60 * 24;
                        }
                        setTaskTime(task, "planstartdate", newPlanStartDate);
                    }
                    if (end != null) {
                        long newPlanEndDate = 0;
                        if (end > 0) {
                            newPlanEndDate = dayOneTime + (end - 1) * 1000L * 60 * 60 * 24;
                        } else {
                            newPlanEndDate = dayOneTime + end * 1000L * 60 * 60 * 24;
                        }
                        setTaskTime(task, "planenddate", newPlanEndDate);
                    }
                }
            }
        }
    }

    private void setTaskTime(DynamicObject task, String dateField, long time) {
        // Formatting to second precision and parsing back drops the milliseconds of the computed
        // time; a parse failure leaves the field as it was.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String s = sdf.format(new Date(time));
        try {
            Date date = sdf.parse(s);
            task.set(dateField, date);
        } catch (ParseException ex) {
        }
    }

    /**
     * Repoints the predecessor or successor rows of the cloned tasks from the source task they
     * were copied from to that task's clone; entry and field name the entry and its task column. A
     * linked task that was not copied keeps its original reference.
     */
    private void updatePrepositionPostpositionTask(DynamicObject[] newTaskDyns, Map<Long, Long> taskOldNew, String entry, String field) {
        for (DynamicObject task : newTaskDyns) {
            DynamicObjectCollection linkRows = task.getDynamicObjectCollection(entry);
            if (linkRows == null || linkRows.isEmpty()) {
                continue;
            }
            for (DynamicObject linkRow : linkRows) {
                DynamicObject linkedTask = linkRow.getDynamicObject(field);
                if (linkedTask == null) {
                    continue;
                }
                for (DynamicObject newTask : newTaskDyns) {
                    // taskOldNew turns the linked source id into a new id, which is compared with
                    // each clone's id; the scan is quadratic in the number of tasks.
                    if (taskOldNew.get(linkedTask.getLong("id")) != null && newTask.getLong("id") == taskOldNew.get(linkedTask.getLong("id"))) {
                        linkRow.set(field, newTask);
                    }
                }
            }

        }
    }

    private void similarProjectToProject(String similarProject) {
        // The JSON is a map of lists of project ids. Each non-empty list contributes its first id,
        // and each such id runs a separate full copy into the current project, so several groups
        // produce several copies.
        Map<String, List<String>> similarProjects = (Map<String, List<String>>) SerializationUtils.fromJsonString(similarProject, Map.class);
        for (Map.Entry<String, List<String>> similarEntry : similarProjects.entrySet()) {  //第一个的项目为相似项目
            List<String> value = similarEntry.getValue();
            if (value != null && !value.isEmpty()) {
                resourceplanByProject(Long.parseLong(value.get(0)));
            }
        }
    }

    /**
     * 保存相似的模型到中间表
     */
    private void saveBindOrderModel(Map<Long, List<Map<String, Object>>> taskRelations, Map<Long, Long> taskOldNew) {
        // One relation record is built per matched model row. It links that row of the target
        // project's model, as the source side, to the new task, as the target side, taking the
        // task id from taskOldNew and leaving targetbillentryid empty.
        List<DynamicObject> relations = new ArrayList<>(taskRelations.size());
        for (Map.Entry<Long, List<Map<String, Object>>> taskEntry : taskRelations.entrySet()) {
            List<Map<String, Object>> list = taskEntry.getValue();
            for (Map<String, Object> map : list) {
                DynamicObject relation = BusinessDataServiceHelper.newDynamicObject("fmm_task_relations");
                relation.set("sourcebilltype", "sfc_mromanuftech");
                relation.set("sourcebillid", map.get("id"));
                relation.set("sourcebillentryid", map.get("oprentryentity"));
                relation.set("targetbilltype", "pmts_task");
                relation.set("targetbillid", taskOldNew.get(taskEntry.getKey()));
                relation.set("targetbillentryid", null);
                relations.add(relation);
            }
        }
        if (!relations.isEmpty()) {
            SaveServiceHelper.save(relations.toArray(new DynamicObject[relations.size()]));
        }
    }

    /**
     * 排除没有关联模型的任务，即不保存没有关联模型的任务。
     *
     * @param taskDyns
     * @param taskRelations
     * @return
     */
    private DynamicObject[] excludeTask(DynamicObject[] taskDyns, Map<Long, List<Map<String, Object>>> taskRelations) {
        // Keeps the input order and tests only for a null mapping, so a task mapped to an empty
        // list would be kept.
        List<DynamicObject> newTaskDyns = new ArrayList<>(taskDyns.length);
        for (DynamicObject task : taskDyns) {
            if (taskRelations.get(task.getLong("id")) != null) {
                newTaskDyns.add(task);
            }
        }
        return newTaskDyns.toArray(new DynamicObject[newTaskDyns.size()]);
    }

    /**
     * 获取原项目任务对应的模型Id及模型工序，及属于新项目的模型
     *
     * @param project
     * @param newProject
     * @param tasks
     * @return
     */
    private Map<Long, List<Map<String, Object>>> getTaskMromanuftech(Long project, long newProject, DynamicObject[] tasks) {
        // With no tasks there is nothing to match, so an empty map is returned and no relations
        // get saved.
        if (tasks.length == 0) {
            return new HashMap<>(0);
        }
        Set<String> taskIds = new HashSet<>(tasks.length);
        for (DynamicObject dyn : tasks) {
            taskIds.add(String.valueOf(dyn.getLong("id")));
        }
        // The helper's map is used with model operation-entry ids as keys and task ids as values:
        // its keys select the source models' rows, and compareMromanuftech reads its values back
        // as task ids.
        Map<Long, Long> mromanuftechEntityIdMap = ProjectToSimilarProjectHelper.getMromanuftechEntityIdForTask(taskIds);
        List<Map<String, Object>> oldmromanuftechIds = ProjectToSimilarProjectHelper.getMromanuftech(mromanuftechEntityIdMap.keySet());
        // The candidate rows are those of the target project's models.
        List<Map<String, Object>> mromanuftechIds = ProjectToSimilarProjectHelper.getMromanuftech(Long.valueOf(newProject));
        return compareMromanuftech(oldmromanuftechIds, mromanuftechIds, mromanuftechEntityIdMap);
    }

    /**
     * 比较原项目和相似项目的模型信息，比较标准为模型和作业一致。
     *
     * @param oldmromanuftechs
     * @param mromanuftechs
     * @param mromanuftechEntityIdMap
     * @return
     */
    private Map<Long, List<Map<String, Object>>> compareMromanuftech(List<Map<String, Object>> oldmromanuftechs, List<Map<String, Object>> mromanuftechs, Map<Long, Long> mromanuftechEntityIdMap) {
        // Each pair of a source row and a target row is compared; when workcard and
        // oprprocessgroup both match, the target row is appended to the list of the task that owns
        // the source row's operation entry. One source row can match several target rows, and the
        // source rows of one task share one list, so two matching target rows for task 7 give key
        // 7 a list of two.
        Map<Long, List<Map<String, Object>>> taskRelations = new HashMap<>(8);
        for (Map<String, Object> oldmromanuftech : oldmromanuftechs) {
            for (Map<String, Object> mromanuftech : mromanuftechs) {
                if (oldmromanuftech.get("workcard").equals(mromanuftech.get("workcard"))
                        && oldmromanuftech.get("oprprocessgroup").equals(mromanuftech.get("oprprocessgroup"))) {
                    Long oprentryentity = (Long) oldmromanuftech.get("oprentryentity");
                    if (taskRelations.get(mromanuftechEntityIdMap.get(oprentryentity)) == null) {
                        List<Map<String, Object>> list = new ArrayList<>(1);
                        list.add(mromanuftech);
                        taskRelations.put(mromanuftechEntityIdMap.get(oldmromanuftech.get("oprentryentity")), list);
                    } else {
                        List<Map<String, Object>> list = taskRelations.get(mromanuftechEntityIdMap.get(oprentryentity));
                        list.add(mromanuftech);
                    }
                }
            }
        }
        return taskRelations;
    }

    /**
     * Rescales task dates from the source project's span to the target's: a start keeps its
     * fraction of the way through the project, so a start 5 days into a 10-day source project
     * gives ratio 0.5 and lands 10 days into a 20-day target project. The end then becomes the new
     * start plus plantime days.
     */
    private void updateTaskMilestone(DynamicObject[] newTaskDyns, DynamicObject projectDyn, DynamicObject oldProjectDyn) {
        //计算时间差
        Date oldProjectPlanStartDate = oldProjectDyn.getDate("planstartdate");
        Date oldProjectPlanEndDate = oldProjectDyn.getDate("planfinshdate");
        Long oldProjectTime = oldProjectPlanEndDate.getTime() - oldProjectPlanStartDate.getTime();
        Date projectPlanStartDate = projectDyn.getDate("planstartdate");
        Date projectPlanEndDate = projectDyn.getDate("planfinshdate");
        Long projectTime = projectPlanEndDate.getTime() - projectPlanStartDate.getTime();
        for (DynamicObject taskDyn : newTaskDyns) { //计算里程碑任务日期
            //开始日期里程碑比例
            Date planStartDate = taskDyn.getDate("planstartdate");
            if (planStartDate != null && oldProjectTime != 0) {
                // The ratio keeps 10 decimals with half-up rounding; the zero-span check above
                // avoids dividing by zero.
                BigDecimal startRatio = new BigDecimal(planStartDate.getTime()).subtract(new BigDecimal(oldProjectPlanStartDate.getTime())).divide(new BigDecimal(oldProjectTime), 10, RoundingMode.HALF_UP);
                Long newPlanStartDate = startRatio.multiply(new BigDecimal(projectTime)).add(new BigDecimal(projectPlanStartDate.getTime())).longValue();
                // Formatting to a date-only pattern and parsing back truncates the new start to
                // the start of its day.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String s = sdf.format(new Date(newPlanStartDate));
                try {
                    Date date = sdf.parse(s);
                    taskDyn.set("planstartdate", date);
                } catch (ParseException e) {
                }
            }
            //结束日期里程碑比例
            Date planEndDate = taskDyn.getDate("planenddate");
            if (planEndDate != null && oldProjectTime != 0) {
                BigDecimal planTime = taskDyn.getBigDecimal("plantime");
                // Reads the start that was just rewritten, so this block depends on running after
                // the start block; a plantime of 2.5, for instance, puts the end 2.5 days
                // (216000000 ms) later.
                Date newPlanStartDate = taskDyn.getDate("planstartdate");
                long newPlanEndDate = newPlanStartDate.getTime() + planTime.multiply(new BigDecimal(86400000)).longValue();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                String s = sdf.format(new Date(newPlanEndDate));
                try {
                    Date date = sdf.parse(s);
                    taskDyn.set("planenddate", date);
                } catch (ParseException e) {
                }
            }

        }
    }

    /**
     * Clones each source task with a new id and number and attaches it to the target project, the
     * current user and the resolved org. It also resets status, releasestatus, taskstatus and
     * executestatus, clears version and records source id to new id in taskOldNew.
     */
    private DynamicObject[] updateTask(DynamicObject[] oldTaskDyns, DynamicObject project, Map<Long, DynamicObject> wbsOldNew, Map<Long, Long> taskOldNew) {
        CloneUtils cloneUtils = new CloneUtils(true, true);
        DynamicObject[] newTaskDyns = new DynamicObject[oldTaskDyns.length];
        Long orgId = Long.parseLong(getOrgId());
        DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
        DynamicObject user = BusinessDataServiceHelper.loadSingle(RequestContext.get().getCurrUserId(), "bos_user");
        long[] ids = ID.genLongIds(oldTaskDyns.length);
        // Ids and code-rule numbers are generated in one batch sized to the task count. When the
        // code rule yields no numbers, each clone gets a generated string id as its number; a
        // non-empty array is indexed by i, so it must hold one number per task.
        String[] code = CodeRuleServiceHelper.getBatchNumber("pmts_task", new DynamicObject(EntityMetadataCache.getDataEntityType("pmts_task")), String.valueOf(orgId), oldTaskDyns.length);
        Date date = new Date();
        for (int i = 0; i < oldTaskDyns.length; i++) {
            DynamicObject task = oldTaskDyns[i];
            DynamicObject clone = (DynamicObject) cloneUtils.clone(task);
            if (code.length == 0) {
                clone.set("number", ID.genStringId());
            } else {
                clone.set("number", code[i]);
            }
            clone.set("projectnum", project);
            clone.set("createtime", date);
            clone.set("creator", user);
            clone.set("status", 'A');
            clone.set("createorg", org);
            clone.set("releasestatus", "0");
            clone.set("taskstatus", "1");
            clone.set("executestatus", "1");
            clone.set("version", null);
            if (clone.getLong("wbs.id") != 0) {
                // A copied WBS is replaced by its clone; a WBS not in wbsOldNew leaves the field
                // null.
                clone.set("wbs", wbsOldNew.get(clone.getLong("wbs.id")));
            }
            // id and masterid take the same new id; the source id is kept only as a key in
            // taskOldNew.
            clone.set("id", ids[i]);
            clone.set("masterid", ids[i]);

            taskOldNew.put(task.getLong("id"), ids[i]);
            newTaskDyns[i] = clone;
        }
        return newTaskDyns;
    }

    /**
     * 当前项目的wbs，复制原项目的wbs到当前项目
     *
     * @param oldWbsDyns
     * @param project
     * @param wbsOldNew
     * @return
     */
    private DynamicObject[] updateWbs(DynamicObject[] oldWbsDyns, DynamicObject project, Map<Long, DynamicObject> wbsOldNew) {
        // Same cloning pattern as updateTask but for WBS nodes; it stores the clone object itself
        // in wbsOldNew so that parent and task WBS fields can point at it, and it sets
        // businessstate to A and all four check flags to true.
        CloneUtils cloneUtils = new CloneUtils(false, true);
        DynamicObject[] newWbsDyns = new DynamicObject[oldWbsDyns.length];
        long[] ids = ID.genLongIds(oldWbsDyns.length);
        Date date = new Date();
        Long orgId = Long.parseLong(getOrgId());
        DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
        DynamicObject user = BusinessDataServiceHelper.loadSingle(RequestContext.get().getCurrUserId(), "bos_user");
        String[] code = CodeRuleServiceHelper.getBatchNumber("pmts_wbs", new DynamicObject(EntityMetadataCache.getDataEntityType("pmts_wbs")), String.valueOf(orgId), oldWbsDyns.length);
        for (int i = 0; i < oldWbsDyns.length; i++) {
            DynamicObject wbs = oldWbsDyns[i];
            DynamicObject clone = (DynamicObject) cloneUtils.clone(wbs);
            if (code.length == 0) {
                clone.set("number", ID.genStringId());
            } else {
                clone.set("number", code[i]);
            }
            clone.set("projectnum", project);
            Object oldtime = clone.get("createtime");
            clone.set("createtime", date);
            clone.set("creator", user);
            clone.set("status", 'A');
            clone.set("createorg", org);
            clone.set("businessstate", 'A');
            clone.set("checkpurchase", true);
            clone.set("checkoutsource", true);
            clone.set("checkproduct", true);
            clone.set("checkregister", true);
            clone.set("id", ids[i]);
            clone.set("masterid", ids[i]);

            // Keyed by the source id, because generateByProject and updateTask look clones up by
            // the id still held in their parent and wbs fields.
            wbsOldNew.put(wbs.getLong("id"), clone);
            newWbsDyns[i] = clone;
        }
        return newWbsDyns;
    }
}
