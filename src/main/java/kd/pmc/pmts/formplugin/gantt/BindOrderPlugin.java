/*
 * Links process entries of work orders (source type sfc_mromanuftech) to pmts_task records in a
 * dialog. The custom parameter "type" decides how the order rows (entryentity_order) and task rows
 * (entryentity_task) are filled and saved. On new data, initForm fills the order rows through a
 * remote service, then either loads the selected tasks or builds new task rows with pre-generated
 * ids and periods converted from work hours. Confirming runs validateDatas before the operation
 * and checkProjectStage after it, which calls dealDatas at once or only after the user answers
 * Yes. The page cache key proGroupToTask carries the collect-mode group-to-task mapping from row
 * creation to saving.
 */
package kd.pmc.pmts.formplugin.gantt;

import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmc.pmpd.common.util.TimeUnitUtils;
import kd.pmc.pmts.business.helper.PmtsTaskValueHelper;
import kd.pmc.pmts.business.helper.ProjectPlanTypeHelper;
import kd.pmc.pmts.business.helper.TaskSaveStageServiceHelper;
import kd.pmc.pmts.common.model.BindOrderModel;
import kd.pmc.pmts.common.util.BindOrderUtils;

/**
 * 任务/工艺工序 与 工序卡绑定
 *
 */
public class BindOrderPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /** 检修工序标识 */
    protected static final String SOURCEBILLTYPE = "sfc_mromanuftech";

    /**
     * Shared by every instance of the plugin; it is used only to look up the data entity type of
     * the task entry's projectstage field in createProjectStageCollection.
     */
    private static ORM orm = ORM.create();

    /**
     * Registers the plugin for clicks on btn_ok and for F7 selection on the wbs field, so that
     * beforeF7Select can limit the WBS list to the current project. The click override below only
     * delegates to super.
     */
    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        final Button ok = (Button) this.getControl("btn_ok");
        ok.addClickListener(this);
        BasedataEdit basedataEdit = (BasedataEdit) this.getControl("wbs");
        basedataEdit.addBeforeF7SelectListener(this);
    }

    /**
     * Both entries are built once here, when the dialog's data is first created, so every later
     * step reads the rows that initForm produced.
     */
    @Override
    public void afterCreateNewData(final EventObject e) {
        super.afterCreateNewData(e);
        this.initForm();
    }

    /**
     * Keeps start date, end date and period in step on a task row. A new start or period
     * recomputes the end date through calTimeByPlanTime, and a new end date recomputes the period
     * through calPlanTime. The opposite date control is also bounded so the user cannot pick an
     * end before the start.
     */
    @Override
    public void propertyChanged(final PropertyChangedArgs e) {
        super.propertyChanged(e);
        final String name = e.getProperty().getName();
        // Only the first entry of the change set is read, so the handler works on the row index of
        // that one change.
        final ChangeData cd = e.getChangeSet()[0];
        final Object newValue = cd.getNewValue();
        final int rowInex = cd.getRowIndex();

        if (StringUtils.equals("planbegindate", name)) {
            // The end date is derived from the new start plus the row's period in its duration
            // unit. The write happens between beginInit and endInit, so it is applied as an
            // initialisation value rather than a user edit.
            this.calTimeByPlanTime(rowInex);
            if (newValue != null) {
                final DateTimeEdit endDateEdit = (DateTimeEdit) this.getControl("planenddate");
                // The bound is set on the planenddate control as a whole, not per row, so the last
                // row edited sets the limit for all rows.
                endDateEdit.setMinDate((Date) newValue);
            }
        } else if (StringUtils.equals("planenddate", name)) {
            // The period and needtime are recomputed from the two dates. Both dates must be
            // present, otherwise the period is left as it is.
            this.calPlanTime(rowInex);
            if (newValue != null) {
                final DateTimeEdit beginDateEdit = (DateTimeEdit) this.getControl("planbegindate");
                // This mirrors the bound set above: the start control may not go past the newly
                // chosen end date.
                beginDateEdit.setMaxDate((Date) newValue);
            }
        } else if (StringUtils.equals("planperiod", name)) {
            // Changing the period moves only the end date; the start date stays fixed.
            this.calTimeByPlanTime(rowInex);
        }
    }

    /**
     * Only the confirm operation is checked. A non-empty message from validateDatas is shown as a
     * tip and cancels the operation, so none of the saving steps that follow confirm run.
     */
    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        final FormOperate formOperate = (FormOperate) args.getSource();
        final String operateKey = formOperate.getOperateKey();

        if (StringUtils.equals("confirm", operateKey)) {
            final String errMsg = this.validateDatas();
            if (StringUtils.isNotBlank(errMsg)) {
                this.getView().showTipNotification(errMsg);
                args.setCancel(true);
            }
        }
    }

    /**
     * Saving never starts before the operation completes; for confirm, the stage check decides
     * whether dealDatas runs now or waits for the user's answer in confirmCallBack.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (StringUtils.equals("confirm", operateKey)) {
            this.checkProjectStage();
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }

    /**
     * After a row is deleted from either entry, task periods are recomputed, but only for the
     * types whose task rows are generated (add_notask, auto, split, group, collect). Collect mode
     * recomputes each task from its own group's orders. The other types sum all remaining order
     * hours. Example: two orders of 8 hours each remain, one task row, project class 1: 16 × 0.125
     * / 1 = 2.00 goes into planperiod and needtime of row 0. When both entries still have more
     * than one row, nothing is written.
     */
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        int taskRowCount = this.getModel().getEntryRowCount("entryentity_task");
        int orderRowCount = this.getModel().getEntryRowCount("entryentity_order");
        final String bindType = this.getBinderType();
        if (!StringUtils.equals("add_notask", bindType) && !StringUtils.equals("auto", bindType)
            && !StringUtils.equals("split", bindType) && !StringUtils.equals("group", bindType)
            && !StringUtils.equals("collect", bindType)) {
            return;
        }
        if (StringUtils.equals("collect", bindType)) {
            this.calCollectHours();
        } else {
            // The total comes from every remaining order row, whichever entry lost the row, and is
            // converted once with the project's time unit and class.
            BigDecimal planTime = hourToPeriod(this.calWorkHours(), this.getTimeUnit(), this.getProjectClass());
            // A single task row receives the whole total.
            if (taskRowCount == 1) {
                this.getModel().setValue("planperiod", planTime, 0);
                this.getModel().setValue("needtime", planTime, 0);
            }
            // With a single order row, every task row receives the same total. When both counts
            // are 1, row 0 is simply written twice with the same value.
            if (orderRowCount == 1) {
                for (int i = 0; i < taskRowCount; i++) {
                    this.getModel().setValue("planperiod", planTime, i);
                    this.getModel().setValue("needtime", planTime, i);
                }
            }
        }
    }

    /**
     * 页面初始化（根据业务来）
     */
    public void initForm() {
        // getBinderType returns add_notask for an empty parameter, so a type that is not empty but
        // matches no branch leaves both entries empty.
        final String type = this.getBinderType();
        if (type == null) {
            return;
        }

        // add_task and add_notask share the add form; initAddForm tells them apart again.
        if (StringUtils.equals("add_task", type) || StringUtils.equals("add_notask", type)) {
            this.initAddForm();
        } else if (StringUtils.equals("replace", type)) {
            this.initReplaceForm();
        } else if (StringUtils.equals("delete", type)) {
            this.initDeleteForm();
        } else if (StringUtils.equals("auto", type)) {
            this.initAutoForm();
        } else if (StringUtils.equals("collect", type)) {
            this.initCollectForm();
        } else if (StringUtils.equals("split", type)) {
            this.initSplitForm();
        } else if (StringUtils.equals("group", type)) {
            this.initGroupForm();
        }
    }

    /**
     * 处理数据（根据业务来）
     */
    public void dealDatas() {
        // Each handler returns early when it has no relations to save, yet the dialog still sends
        // "success" to its parent and closes afterwards.
        final String type = this.getBinderType();
        if (type == null) {
            return;
        }

        if (StringUtils.equals("add_task", type) || StringUtils.equals("add_notask", type)) {
            this.handleAddDatas();
        } else if (StringUtils.equals("replace", type)) {
            this.handleReplaceDatas();
        } else if (StringUtils.equals("delete", type)) {
            this.handleDeleteDatas();
        } else if (StringUtils.equals("auto", type)) {
            this.handleAutoDatas();
        } else if (StringUtils.equals("collect", type)) {
            this.handleCollectDatas();
        } else if (StringUtils.equals("split", type)) {
            this.handleSplitDatas();
        } else if (StringUtils.equals("group", type)) {
            this.handleGroupDatas();
        }

        // return success
        this.getView().returnDataToParent("success");
        // The result is handed to the parent first, then the dialog is closed.
        this.getView().close();
    }

    // ================================= Add Start ========================================//

    public void initAddForm() {

        // The order entry must exist first: createNewTaskEntry reads its row count and each row's
        // cardname, oprworkhours and progroup.
        this.createOrderEntry();

        final String type = this.getBinderType();
        // The selected task ids come from the "task" parameter and are used only for add_task;
        // add_notask builds one new task per order row instead.
        Set<Long> selectTaskIds = this.getSelectTaskIds();
        if (StringUtils.equals("add_notask", type)) {
            this.createNewTaskEntry();
        } else {
            this.createSelectTaskEntry(selectTaskIds);
            // Loaded existing tasks are shown read-only; only new task rows stay editable.
            this.lockFields();
        }
    }

    /**
     * Shows the orders to bind and the single existing task whose relations will be replaced.
     * validateReplaceDatas rejects more than one task row.
     */
    public void initReplaceForm() {
        this.createOrderEntry();
        this.createSelectTaskEntry(this.getSelectTaskIds());
        this.lockFields();
    }

    /**
     * No order rows are needed to remove bindings, so the order entry is not filled and the
     * flexpanelap panel is hidden.
     */
    public void initDeleteForm() {
        this.createSelectTaskEntry(this.getSelectTaskIds());
        this.lockFields();
        this.getView().setVisible(Boolean.FALSE, new String[] {"flexpanelap"});
    }

    /**
     * Auto mode creates one new task per order row, so rows are paired by index when the relations
     * are saved.
     */
    public void initAutoForm() {
        this.createOrderEntry();
        this.createNewTaskEntry();
    }

    /**
     * Collect mode builds one task per group from getProGroupRow and hides the advconbaritemap2
     * item so the generated task rows stay as they are.
     */
    public void initCollectForm() {
        this.createOrderEntry();
        this.createCollectTaskEntry();
        this.getView().setVisible(Boolean.FALSE, new String[] {"advconbaritemap2"});
    }

    /**
     * Split and group modes both build a single new task covering all order rows. The
     * initialisation code for the two is identical; only the saving differs.
     */
    public void initSplitForm() {
        this.createOrderEntry();
        this.createSplitGroupOrderEntry();
        this.getView().setVisible(Boolean.FALSE, new String[] {"advconbaritemap2"});
    }

    public void initGroupForm() {
        this.createOrderEntry();
        this.createSplitGroupOrderEntry();
        this.getView().setVisible(Boolean.FALSE, new String[] {"advconbaritemap2"});
    }

    /**
     * 处理数据，维护任务与检修工单的关联关系
     */
    public void handleAddDatas() {
        // Relations are built from the current rows before anything is saved; an empty list, which
        // happens when either entry has no rows, means nothing is saved at all.
        List<BindOrderModel> bindOrderModels = this.getBindOrderModels();
        if (bindOrderModels.isEmpty()) {
            return;
        }
        String binderType = this.getBinderType();
        // getSelectTaskIds returns a new mutable set, so ids of newly saved tasks can be added to
        // it below.
        Set<Long> taskIds = this.getSelectTaskIds();
        if (StringUtils.equals("add_notask", binderType)) {
            // New tasks are saved under the ids pre-generated in their taskid cells, which are the
            // same ids the relations already point to, so the relations match the saved tasks.
            DynamicObject[] tasks = this.saveTask();
            for (DynamicObject task : tasks) {
                taskIds.add(task.getLong("id"));
            }
            // Only add_notask creates tasks, so only then are the tasks registered as added. The
            // ids set may also hold selected ids, which is normally empty for add_notask.
            ProjectPlanTypeHelper.projectPlanTypeTaskAdd(Arrays.asList(taskIds.toArray()));
        }

        // 保存相关关联关系
        BindOrderUtils.saveBindOrderModel(bindOrderModels.toArray(new BindOrderModel[0]));
        // 更新特种作业状态
        DynamicObject[] tasks = BusinessDataServiceHelper.load(taskIds.toArray(new Long[0]), MetadataServiceHelper.getDataEntityType("pmts_task"));
        // The order of the steps after this is fixed: relations saved, then special-task state,
        // bind status and related order quantities refreshed from those relations, then plan-type
        // binding.
        BindOrderUtils.updateSpecialTask(tasks);
        // 更新检修任务的绑定状态
        BindOrderUtils.updateTaskBindStauts(this.longToString(new ArrayList<>(taskIds)));
        // 检修工单相关数量
        BindOrderUtils.updateRelatedOrderQtys(this.longToString(new ArrayList<>(taskIds)));
        ProjectPlanTypeHelper.projectPlanTypeTaskBindCard(Arrays.asList(taskIds.toArray()));
    }

    // ================================= Add End ===========================================//

    // ================================= Replace Start ========================================//

    /**
     * 处理检修工单和任务绑定 1.原任务的绑定关系删除 2.工单与任务绑定 3.更新特种作业状态 4.更新检修任务的绑定状态
     */
    public void handleReplaceDatas() {

        // Replace first removes every existing relation of the selected tasks to sfc_mromanuftech
        // entries, then saves the new ones. The task therefore ends up bound only to the orders
        // shown in the dialog.
        List<BindOrderModel> bindOrderModels = this.getBindOrderModels();
        if (bindOrderModels.isEmpty()) {
            return;
        }

        List<String> taskIds = this.longToString(new ArrayList<>(this.getSelectTaskIds()));
        // The deletion must come before the save, otherwise the new relations would be removed
        // together with the old ones.
        BindOrderUtils.deleteTargetBillRelations(taskIds, BindOrderPlugin.SOURCEBILLTYPE);
        BindOrderUtils.saveBindOrderModel(bindOrderModels.toArray(new BindOrderModel[0]));
        BindOrderUtils.updateSpecialTask(
            BusinessDataServiceHelper.load(this.getSelectTaskIds().toArray(new Long[0]), MetadataServiceHelper.getDataEntityType("pmts_task")));
        BindOrderUtils.updateTaskBindStauts(taskIds);
        BindOrderUtils.updateRelatedOrderQtys(taskIds);
        ProjectPlanTypeHelper.projectPlanTypeTaskBindCard(new ArrayList<>(this.getSelectTaskIds()));
    }

    // ================================= Replace End ===========================================//

    // ================================= Delete Start ========================================//

    /**
     * 处理任务与工单删除绑定 1.删除任务与工单关联关系 2.更新特种作业状态 3.更新检修任务的绑定状态
     */
    public void handleDeleteDatas() {
        // Task ids are read from the taskid cells of the rows rather than from the "task"
        // parameter. They are string ids and are converted to Long only where tasks are loaded.
        int taskCount = this.getModel().getEntryRowCount("entryentity_task");
        List<String> taskIds = new ArrayList<>(taskCount);
        for (int i = 0; i < taskCount; i++) {
            String taskId = (String) this.getModel().getValue("taskid", i);
            taskIds.add(taskId);
        }
        // Only relations whose source type is sfc_mromanuftech are removed; no new relations are
        // built in delete mode.
        BindOrderUtils.deleteTargetBillRelations(taskIds, BindOrderPlugin.SOURCEBILLTYPE);
        BindOrderUtils.updateSpecialTask(
            BusinessDataServiceHelper.load(BindOrderUtils.stringToLong(taskIds).toArray(new Long[0]), MetadataServiceHelper.getDataEntityType("pmts_task")));
        BindOrderUtils.updateTaskBindStauts(taskIds);
        BindOrderUtils.updateRelatedOrderQtys(taskIds);
        ProjectPlanTypeHelper.projectPlanTypeTaskBindCard(new ArrayList<>(BindOrderUtils.stringToLong(taskIds)));
    }

    // ================================= Delete End ===========================================//

    // ================================= Auto Start ===========================================//

    public void handleAutoDatas() {

        // Every task row is new in auto mode, so the tasks are saved first. Their ids are the ones
        // already used as relation targets in getBindOrderModels.
        List<BindOrderModel> bindOrderModels = this.getBindOrderModels();
        if (bindOrderModels.isEmpty()) {
            return;
        }

        // saveTask writes every task row, including any the user added, so its result covers all
        // targets of the relations.
        DynamicObject[] tasks = this.saveTask();
        Set<Long> taskIds = new HashSet<>(8);
        for (DynamicObject task : tasks) {
            taskIds.add(task.getLong("id"));
        }

        BindOrderUtils.saveBindOrderModel(bindOrderModels.toArray(new BindOrderModel[0]));
        BindOrderUtils.updateSpecialTask(BusinessDataServiceHelper.load(taskIds.toArray(new Long[0]), MetadataServiceHelper.getDataEntityType("pmts_task")));
        BindOrderUtils.updateTaskBindStauts(this.longToString(new ArrayList<>(taskIds)));
        BindOrderUtils.updateRelatedOrderQtys(this.longToString(new ArrayList<>(taskIds)));
        // New tasks are registered as added and as bound to a card, in that order, after the
        // relation and status updates.
        ProjectPlanTypeHelper.projectPlanTypeTaskAdd(Arrays.asList(taskIds.toArray()));
        ProjectPlanTypeHelper.projectPlanTypeTaskBindCard(Arrays.asList(taskIds.toArray()));
    }

    // ================================= Auto End ===========================================//

    // ================================= Collect Start ===========================================//

    public void handleCollectDatas() {
        // Collect mode pairs each order row with the task of its group through the cached
        // proGroupToTask map. Without that cache entry the list is empty and nothing, not even the
        // tasks, is saved.
        List<BindOrderModel> bindOrderModels = this.getCollectBindOrderModels();
        if (bindOrderModels.isEmpty()) {
            return;
        }

        // 新增任务
        DynamicObject[] tasks = this.saveTask();
        Set<Long> taskIds = new HashSet<>(8);
        for (DynamicObject task : tasks) {
            taskIds.add(task.getLong("id"));
        }

        // 保存关联关系
        BindOrderUtils.saveBindOrderModel(bindOrderModels.toArray(new BindOrderModel[0]));
        BindOrderUtils.updateSpecialTask(BusinessDataServiceHelper.load(taskIds.toArray(new Long[0]), MetadataServiceHelper.getDataEntityType("pmts_task")));
        BindOrderUtils.updateTaskBindStauts(this.longToString(new ArrayList<>(taskIds)));
        BindOrderUtils.updateRelatedOrderQtys(this.longToString(new ArrayList<>(taskIds)));
        ProjectPlanTypeHelper.projectPlanTypeTaskAdd(Arrays.asList(taskIds.toArray()));
        ProjectPlanTypeHelper.projectPlanTypeTaskBindCard(Arrays.asList(taskIds.toArray()));
    }

    // =================================== Collect End =========================================//

    // ================================== Split Start ====================================================//

    public void handleSplitDatas() {
        // The new task is saved before the empty check below, so it is stored even when no
        // relation can be built.
        List<BindOrderModel> bindOrderModels = this.getBindOrderModels();
        // 新增任务
        DynamicObject[] newTask = this.saveTask();

        Set<Long> updateTaskIds = new HashSet<>(8);
        for (DynamicObject task : newTask) {
            updateTaskIds.add(task.getLong("id"));
        }

        // Past this point the new task and the split source tasks are handled together.
        if (bindOrderModels.isEmpty()) {
            return;
        }
        // 被拆分的任务
        Set<Long> selectTaskIds = this.getSelectTaskIds();

        // 保存相关关联关系
        BindOrderUtils.saveBindOrderModel(bindOrderModels.toArray(new BindOrderModel[0]));

        // 更新特种作业状态
        DynamicObject[] tasks = BusinessDataServiceHelper.load(selectTaskIds.toArray(new Long[0]), MetadataServiceHelper.getDataEntityType("pmts_task"));
        // Special-task state is refreshed for the new task and for the source tasks, whose
        // relations may have changed.
        BindOrderUtils.updateSpecialTask(ArrayUtils.addAll(newTask, tasks));

        // 要更新绑定状态的任务id
        updateTaskIds.addAll(selectTaskIds);

        // 更新检修任务的绑定状态
        BindOrderUtils.updateTaskBindStauts(this.longToString(new ArrayList<>(updateTaskIds)));

        // 检修工单相关数量
        BindOrderUtils.updateRelatedOrderQtys(this.longToString(new ArrayList<>(updateTaskIds)));

        ProjectPlanTypeHelper.projectPlanTypeTaskBindCard(Arrays.asList(updateTaskIds.toArray()));
    }

    // ================================== Split End ====================================================//

    // ================================== Group Start ====================================================//

    public void handleGroupDatas() {
        // Works like split, but afterwards the order entries shown are also unbound from the
        // selected tasks, moving them onto the new task.
        List<BindOrderModel> bindOrderModels = this.getBindOrderModels();
        // 新增任务
        DynamicObject[] newTask = this.saveTask();

        Set<Long> updateTaskIds = new HashSet<>(8);
        for (DynamicObject task : newTask) {
            updateTaskIds.add(task.getLong("id"));
        }

        if (bindOrderModels.isEmpty()) {
            return;
        }

        Set<Long> selectTaskIds = this.getSelectTaskIds();
        // 保存相关关联关系
        BindOrderUtils.saveBindOrderModel(bindOrderModels.toArray(new BindOrderModel[0]));
        // 删除以前任务可能存在的关联关系

        Set<Long> deleteEntryIds = this.getDeleteEntryIds();
        // For each selected task id, its relations to the order entries chosen by
        // getDeleteEntryIds are deleted. The new relations were saved just before and target the
        // new task, so they are not affected.
        BindOrderUtils.longToString(new ArrayList<>(selectTaskIds))
            .forEach(targetId -> BindOrderUtils.deleteRelations(targetId, BindOrderPlugin.SOURCEBILLTYPE,
                BindOrderUtils.longToString(new ArrayList<>(deleteEntryIds))));

        // 更新特种作业状态
        DynamicObject[] tasks = BusinessDataServiceHelper.load(selectTaskIds.toArray(new Long[0]), MetadataServiceHelper.getDataEntityType("pmts_task"));
        // The new task and the selected tasks are refreshed together because both sides of the
        // move changed.
        BindOrderUtils.updateSpecialTask(ArrayUtils.addAll(newTask, tasks));

        // 要更新绑定状态的任务id
        updateTaskIds.addAll(selectTaskIds);
        // 更新检修任务的绑定状态
        BindOrderUtils.updateTaskBindStauts(this.longToString(new ArrayList<>(updateTaskIds)));

        // 检修工单相关数量
        BindOrderUtils.updateRelatedOrderQtys(this.longToString(new ArrayList<>(updateTaskIds)));
        // Unlike split, both the new task and the selected tasks go through projectPlanTypeTaskAdd
        // before the card binding.
        ProjectPlanTypeHelper.projectPlanTypeTaskAdd(Arrays.asList(updateTaskIds.toArray()));
        ProjectPlanTypeHelper.projectPlanTypeTaskBindCard(Arrays.asList(updateTaskIds.toArray()));
    }

    // ================================== Group End ====================================================//

    /**
     * 带入的数据锁定，不允许编辑
     */
    public void lockFields() {
        // The whole task entry is disabled, not single fields.
        this.getView().setEnable(Boolean.FALSE, new String[] {"entryentity_task"});
    }

    // ====================================== 基础方法 =================================================//

    public String getBinderType() {
        // An absent or empty "type" parameter is treated as add_notask, so the form always has a
        // binding type.
        final String type = (String) this.getView().getFormShowParameter().getCustomParam("type");
        if (StringUtils.isEmpty(type)) {
            return "add_notask";
        }
        return type;
    }

    /**
     * Queries the project every time it is called. When there is no project id or no project row,
     * it returns 0, which hourToPeriod treats as an ordinary unit and so converts hours to
     * periods.
     */
    public long getTimeUnit() {
        long projectId = this.getProjectId();
        DynamicObject project =
            QueryServiceHelper.queryOne("pmpd_project", "id,timeunit", new QFilter("id", "=", projectId).toArray());
        if (project != null) {
            return project.getLong("timeunit");
        }
        return 0L;
    }

    /**
     * The class defaults to 1 when the project or its value is missing. The text is parsed as a
     * BigDecimal, so non-numeric text throws NumberFormatException, and a class of zero makes
     * hourToPeriod throw ArithmeticException when it divides.
     */
    public BigDecimal getProjectClass() {
        BigDecimal projectClass = BigDecimal.ONE;
        DynamicObject project =
            QueryServiceHelper.queryOne("pmpd_project", "id,projectclass", new QFilter("id", "=", this.getProjectId()).toArray());

        if (project != null) {
            String classString = project.getString("projectclass");
            if (StringUtils.isNotEmpty(classString)) {
                projectClass = new BigDecimal(classString);
            }
        }
        return projectClass;
    }

    /**
     * The parameter is cast straight to long, so it must hold a boxed Long; a missing parameter
     * gives 0, which matches no project.
     */
    public long getProjectId() {
        final Object project = this.getView().getFormShowParameter().getCustomParam("project");
        if (project == null) {
            return 0;
        }
        return (long) project;
    }

    public long getPlanTypeId() {
        // There is no null check: the "planType" parameter must be present and hold a Long before
        // saveTask runs.
        return (long) this.getView().getFormShowParameter().getCustomParam("planType");
    }

    /**
     * Sends the selected order entry ids to the sfc MroManufTechQueryService, which returns data
     * keyed by entry id. The method adds one order row per returned entry. Rows follow the
     * returned map's iteration order, not the order of the "order" parameter.
     */
    public void createOrderEntry() {
        TableValueSetter vs = this.getTableValueSetter("entryentity_order");
        // 传入的检修工序数据
        final Set<Long> selectOrders = this.getSelectOrders();

        Map<String, Object> queryMap = new HashMap<>(16);
        queryMap.put("entryIDSet", selectOrders);
        // The service must return a map; an empty one leaves the order entry empty, and validation
        // then blocks binding.
        Map<String, Map<String, Object>> returnMap = (Map<String, Map<String, Object>>)DispatchServiceHelper.invokeBizService("mmc", "sfc",
            "MroManufTechQueryService", "queryMroManufTechData", new Object[] {queryMap});
        if (!returnMap.isEmpty()) {
            for (Map.Entry<String, Map<String, Object>> maps : returnMap.entrySet()) {
                Map<String, Object> dataMap = maps.getValue();
                Long entryID = Long.valueOf(maps.getKey());
                // Values are positional and must follow the field order of getTableValueSetter:
                // orderno, progroup, profession, orderid, orderentryid, cardname, oprworkhours.
                // The map key becomes orderentryid.
                vs.addRow(new Object[] {dataMap.get("headbillno"), dataMap.get("oprprocessgroupid"), dataMap.get("oprprofessionaid"),
                    dataMap.get("headbillid"), entryID, dataMap.get("workcardname"), dataMap.get("oprworkhours")});
            }
        }

        AbstractFormDataModel dataModel = (AbstractFormDataModel) this.getModel();
        // Rows are created in one batch between beginInit and endInit, and the entry is then
        // refreshed explicitly, because the model changes are not pushed to the view on their own.
        dataModel.beginInit();
        dataModel.batchCreateNewEntryRow("entryentity_order", vs);
        dataModel.endInit();
        // 工序显示
        this.getView().updateView("entryentity_order");
    }

    /**
     * Builds one new task row per order row, naming each task after its order's card name and
     * sizing it from that order's work hours. The task ids are generated up front so that
     * relations can point to them before the tasks are saved.
     */
    public void createNewTaskEntry() {

        int selectNums = this.getModel().getEntryRowCount("entryentity_order");
        // Asks the pmts_task code rule for one number per order row within the current
        // organisation.
        String[] taskNumbers =
            CodeRuleServiceHelper.getBatchNumber("pmts_task", new DynamicObject(EntityMetadataCache.getDataEntityType("pmts_task")),
                String.valueOf(RequestContext.get().getOrgId()), selectNums);
        // When no number comes back, generated string ids serve as task numbers, so taskno is
        // never empty for these rows.
        if (taskNumbers.length == 0) {
            // 兼容没有设置编码规则的情况
            taskNumbers = ID.genStringIds(selectNums);
        }
        // These ids become taskid and, through saveTask, the stored primary keys of the new tasks.
        long[] ids = ID.genLongIds(selectNums);

        long timeUnit = this.getTimeUnit();
        BigDecimal projectClass = this.getProjectClass();

        TableValueSetter vs = this.getTableValueSetter("entryentity_task");

        Map<Long, Long> projectStage = this.getProjectStage();

        for (int i = 0; i < selectNums; i++) {
            String taskName = (String) this.getModel().getValue("cardname", i);
            BigDecimal oprworkhours = (BigDecimal) this.getModel().getValue("oprworkhours", i);
            // Each row's stage comes from its process group through getProjectStage. A group with
            // no mapping gets stage id 0, so the collection still holds one element.
            long projectStageId = projectStage.get(this.getModel().getValue("progroup_id", i)) == null ? 0
                : projectStage.get(this.getModel().getValue("progroup_id", i));
            Set<Long> projectStageIds = new HashSet<>(1);
            projectStageIds.add(projectStageId);
            MulBasedataDynamicObjectCollection projectStageCollection = createProjectStageCollection(projectStageIds);
            // Example: 12 hours, class 1 and an ordinary unit give 12 × 0.125 / 1 = 1.50; the same
            // value fills planperiod and needtime.
            BigDecimal period = hourToPeriod(oprworkhours, timeUnit, projectClass);
            // Positional values for taskno, taskname, wbs (0), projectstage, planperiod,
            // planbegindate and planenddate (both empty), taskid, needtime and durationunit (the
            // project's time unit).
            vs.addRow(new Object[] {taskNumbers[i], taskName, 0, projectStageCollection, period, null, null, ids[i], period, timeUnit});
        }

        AbstractFormDataModel dataModel = (AbstractFormDataModel) this.getModel();
        dataModel.beginInit();
        dataModel.batchCreateNewEntryRow("entryentity_task", vs);
        dataModel.endInit();

        // 任务显示
        this.getView().updateView("entryentity_task");
    }

    /**
     * Loads the selected tasks with the listed properties and copies them into the task entry, one
     * row per loaded task. Basedata fields are copied through their "_id" properties, so only ids
     * are set and the model resolves the rest.
     */
    public void createSelectTaskEntry(Set<Long> selectTaskIds) {
        final String selectProperties =
            "id,number,name,wbs,projectstage,plantime,planstartdate,planenddate,durationunit,trade,workshift,responsorg,responsperson,planner,workspace,isspecial,actualtime,needtime,finishtime,finishpercent,taskcalendar,tasktype,tasklevel,priority,timetype,percenttype,ismaxpath,iscrux,limitone,limitonedate,limittwo,limittwodate,relatedorderqty";

        // An empty id set gives an "in" filter with no values, so no rows are created and
        // validation later reports the empty entry.
        final QFilter qFilter = new QFilter("id", "in", selectTaskIds);
        final DynamicObject[] selectTasks = BusinessDataServiceHelper.load("pmts_task", selectProperties, qFilter.toArray());

        // A fresh setter is used because many more fields are copied than getTableValueSetter
        // declares; set adds each field by name and row index.
        TableValueSetter vs = new TableValueSetter();
        for (int i = 0; i < selectTasks.length; i++) {
            DynamicObject task = selectTasks[i];
            vs.set("taskno", task.get("number"), i);
            vs.set("taskname", task.get("name"), i);
            vs.set("wbs", task.get("wbs_id"), i);
            vs.set("projectstage", task.get("projectstage"), i);
            vs.set("planperiod", task.get("plantime"), i);
            vs.set("planbegindate", task.get("planstartdate"), i);
            vs.set("planenddate", task.get("planenddate"), i);
            vs.set("taskid", task.get("id"), i);

            vs.set("durationunit", task.get("durationunit_id"), i);
            vs.set("trade", task.get("trade_id"), i);
            vs.set("workshift", task.get("workshift"), i);
            vs.set("responsorg", task.get("responsorg_id"), i);
            vs.set("responsperson", task.get("responsperson_id"), i);
            vs.set("planner", task.get("planner_id"), i);
            vs.set("workspace", task.get("workspace"), i);
            vs.set("isspecial", task.get("isspecial"), i);
            vs.set("actualtime", task.get("actualtime"), i);
            vs.set("needtime", task.get("needtime"), i);
            vs.set("finishtime", task.get("finishtime"), i);
            vs.set("finishpercent", task.get("finishpercent"), i);
            vs.set("taskcalendar", task.get("taskcalendar_id"), i);
            vs.set("tasktype", task.get("tasktype_id"), i);
            vs.set("tasklevel", task.get("tasklevel"), i);
            vs.set("priority", task.get("priority"), i);
            vs.set("timetype", task.get("timetype"), i);
            vs.set("ismaxpath", task.get("ismaxpath"), i);
            vs.set("iscrux", task.get("iscrux"), i);
            vs.set("limitone", task.get("limitone"), i);
            vs.set("limitonedate", task.get("limitonedate"), i);
            vs.set("limittwo", task.get("limittwo"), i);
            vs.set("limittwodate", task.get("limittwodate"), i);
            vs.set("relatedorderqty", task.get("relatedorderqty"), i);
        }
        AbstractFormDataModel dataModel = (AbstractFormDataModel) this.getModel();
        dataModel.beginInit();
        dataModel.batchCreateNewEntryRow("entryentity_task", vs);
        dataModel.endInit();
        // 任务显示
        this.getView().updateView("entryentity_task");
    }

    /**
     * Collect mode builds one new task per group returned by getProGroupRow, with the group's
     * summed hours converted to a period. It then stores which task each group key belongs to in
     * the page cache, for getCollectBindOrderModels and calCollectHours. Example (type B): orders
     * of group X 4 h, Y 8 h, X 4 h give tasks X 8 h and Y 8 h, each 1.00 with class 1.
     */
    public void createCollectTaskEntry() {

        Map<Long, ProGroupRow> proGroupRowMap = this.getProGroupRow();
        int taskRowCount = proGroupRowMap.size();
        String[] taskNumbers = CodeRuleServiceHelper.getBatchNumber("pmts_task", new DynamicObject(EntityMetadataCache.getDataEntityType("pmts_task")),
            String.valueOf(RequestContext.get().getOrgId()), taskRowCount);
        if (taskNumbers.length == 0) {
            // 兼容没有设置编码规则的情况
            taskNumbers = ID.genStringIds(taskRowCount);
        }
        long[] ids = ID.genLongIds(taskRowCount);

        Map<String, String> proGroupToTask = new HashMap<>(8);
        TableValueSetter vs = this.getTableValueSetter("entryentity_task");
        Map<Long, Long> projectStage = this.getProjectStage();
        // For type C the tasks are keyed by profession, so the stage map is re-keyed from process
        // group to profession. When one profession's rows span groups with different stages, the
        // last row read wins.
        if (StringUtils.equals("C", this.getCollectType())) {
            // 按专业归集：专业的项目阶段取其工单工序组的项目阶段
            Map<Long, Long> professionStage = new HashMap<>(8);
            for (int j = 0; j < this.getModel().getEntryRowCount("entryentity_order"); j++) {
                Long stage = projectStage.get(this.getModel().getValue("progroup_id", j));
                if (stage != null) {
                    professionStage.put((Long) this.getModel().getValue("profession_id", j), stage);
                }
            }
            projectStage = professionStage;
        }

        long timeUnit = this.getTimeUnit();
        BigDecimal projectClass = this.getProjectClass();
        int i = 0;
        for (Map.Entry<Long, ProGroupRow> entry : proGroupRowMap.entrySet()) {
            ProGroupRow row = entry.getValue();
            // For types A and D the group key is 0, which finds a stage only if getProjectStage
            // returned one for key 0; otherwise the stage id is 0.
            long projectStageId = projectStage.get(row.getId()) == null ? 0 : projectStage.get(row.getId());
            Set<Long> projectStageIds = new HashSet<>(1);
            projectStageIds.add(projectStageId);
            MulBasedataDynamicObjectCollection projectStageCollection = createProjectStageCollection(projectStageIds);
            BigDecimal period = hourToPeriod(row.getHours(), timeUnit, projectClass);
            vs.addRow(new Object[] {taskNumbers[i], row.getName(), 0, projectStageCollection, period, null, null, ids[i], period, timeUnit});
            // Keys and ids are kept as strings so they compare equally after the JSON round trip
            // and match the strings read back from the rows.
            proGroupToTask.put(String.valueOf(entry.getKey()), String.valueOf(ids[i]));
            i++;
        }

        // 记录工序组与任务的关系，用于后续保存关系用
        this.getPageCache().put("proGroupToTask", SerializationUtils.toJsonString(proGroupToTask));
        AbstractFormDataModel dataModel = (AbstractFormDataModel) this.getModel();
        dataModel.beginInit();
        dataModel.batchCreateNewEntryRow("entryentity_task", vs);
        dataModel.endInit();

        // 任务显示
        this.getView().updateView("entryentity_task");
    }

    /**
     * Split and group modes use a single new task. All distinct stages of the orders' process
     * groups go into it, the whole order hours become its period, and its dates span the selected
     * tasks' earliest start and latest end.
     */
    public void createSplitGroupOrderEntry() {
        int taskRowCount = 1;
        String[] taskNumbers = CodeRuleServiceHelper.getBatchNumber("pmts_task", new DynamicObject(EntityMetadataCache.getDataEntityType("pmts_task")),
            String.valueOf(RequestContext.get().getOrgId()), taskRowCount);
        if (taskNumbers.length == 0) {
            // 兼容没有设置编码规则的情况
            taskNumbers = ID.genStringIds(taskRowCount);
        }
        long[] ids = ID.genLongIds(taskRowCount);

        TableValueSetter vs = this.getTableValueSetter("entryentity_task");
        Map<Long, Long> projectStage = this.getProjectStage();
        Set<Long> projectStageIds = new HashSet<>(8);
        // Only stage values are collected; the set drops duplicates when several groups share one
        // stage.
        for (Map.Entry<Long, Long> entry : projectStage.entrySet()) {
            projectStageIds.add(entry.getValue());
        }

        Map<String, Date> planDate = this.getPlanDate();
        MulBasedataDynamicObjectCollection projectStageCollection = createProjectStageCollection(projectStageIds);
        // Hours from every order row are summed before conversion, e.g. 6 h + 10 h with class 1
        // gives 2.00.
        BigDecimal period = hourToPeriod(this.calWorkHours(), this.getTimeUnit(), this.getProjectClass());
        // The task name is left empty, so validateTaskDatas makes the user enter one before
        // confirming.
        vs.addRow(new Object[] {taskNumbers[0], null, 0, projectStageCollection, period, planDate.get("planbegindate"), planDate.get("planenddate"), ids[0],
            period, this.getTimeUnit()});

        AbstractFormDataModel dataModel = (AbstractFormDataModel) this.getModel();
        dataModel.beginInit();
        dataModel.batchCreateNewEntryRow("entryentity_task", vs);
        dataModel.endInit();

        // 任务显示
        this.getView().updateView("entryentity_task");
        // When both dates are known, the period is recomputed from the date span in the row's
        // duration unit and replaces the hours-based value; otherwise the hours-based value stays.
        this.calPlanTime(0);
    }

    /**
     * Buckets the order rows by the "collecttype" parameter: A and D put every row into one bucket
     * with key 0 and a fixed localized name, B groups by process group, and C by profession. A row
     * without a group or profession falls into key 0 with a null name. Any other or missing type
     * yields an empty map and so no task rows.
     */
    public Map<Long, ProGroupRow> getProGroupRow() {
        String collecttype = this.getCollectType();
        int orderRowCount = this.getModel().getEntryRowCount("entryentity_order");
        // The LinkedHashMap keeps first-seen order, so task rows follow the order in which groups
        // first appear among the order rows.
        Map<Long, ProGroupRow> proGroupRowMap = new LinkedHashMap<>(8);
        for (int i = 0; i < orderRowCount; i++) {
            if (StringUtils.equals("A", collecttype) || StringUtils.equals("D", collecttype)) {
                BigDecimal oprWorkHours = (BigDecimal) this.getModel().getValue("oprworkhours", i);
                long proGroupId = 0;
                ProGroupRow proGroupRow = proGroupRowMap.get(proGroupId);
                if (proGroupRow == null) {
                    proGroupRow = new ProGroupRow();
                }
                proGroupRow.setId(proGroupId);
                proGroupRow.setName(ResManager.loadKDString("检修生产任务", "BindOrderPlugin_10", "mmc-fmm-formplugin"));
                if (StringUtils.equals("D", collecttype)) {
                    proGroupRow.setName(ResManager.loadKDString("非例行检修任务", "BindOrderPlugin_11", "mmc-fmm-formplugin"));
                }
                // Hours accumulate onto the existing bucket; a new bucket starts from zero.
                // Example (type A): rows of 2, 3 and 5 hours give one bucket of 10 hours.
                proGroupRow.setHours(proGroupRow.getHours().add(oprWorkHours));
                proGroupRowMap.put(proGroupId, proGroupRow);
            } else if (StringUtils.equals("B", collecttype)) {
                DynamicObject proGroup = (DynamicObject) this.getModel().getValue("progroup", i);
                BigDecimal oprWorkHours = (BigDecimal) this.getModel().getValue("oprworkhours", i);
                long proGroupId = proGroup == null ? 0 : proGroup.getLong("id");
                ProGroupRow proGroupRow = proGroupRowMap.get(proGroupId);
                if (proGroupRow == null) {
                    proGroupRow = new ProGroupRow();
                }
                proGroupRow.setId(proGroupId);
                proGroupRow.setName(proGroup == null ? null : proGroup.getString("name"));
                proGroupRow.setHours(proGroupRow.getHours().add(oprWorkHours));
                proGroupRowMap.put(proGroupId, proGroupRow);
            } else if (StringUtils.equals("C", collecttype)) {
                DynamicObject profession = (DynamicObject) this.getModel().getValue("profession", i);
                BigDecimal oprWorkHours = (BigDecimal) this.getModel().getValue("oprworkhours", i);
                long professionId = profession == null ? 0 : profession.getLong("id");
                ProGroupRow proGroupRow = proGroupRowMap.get(professionId);
                if (proGroupRow == null) {
                    proGroupRow = new ProGroupRow();
                }
                proGroupRow.setId(professionId);
                proGroupRow.setName(profession == null ? null : profession.getString("name"));
                proGroupRow.setHours(proGroupRow.getHours().add(oprWorkHours));
                proGroupRowMap.put(professionId, proGroupRow);
            }
        }
        return proGroupRowMap;
    }

    // ====================================== 数据检查 ==================================================//

    public String validateDatas() {
        // Dispatches by binding type. Any type not listed returns null, which lets the confirm
        // operation proceed.
        final String type = this.getBinderType();
        if (StringUtils.equals("add_task", type) || StringUtils.equals("add_notask", type)) {
            return this.validateAddDatas();
        } else if (StringUtils.equals("replace", type)) {
            return this.validateReplaceDatas();
        } else if (StringUtils.equals("delete", type)) {
            return this.validateDeleteDatas();
        } else if (StringUtils.equals("split", type) || StringUtils.equals("group", type) || StringUtils.equals("auto", type)
            || StringUtils.equals("collect", type)) {
            return this.validateTaskDatas();
        }
        return null;
    }

    /**
     * Both entries need rows, and the counts may differ only when one side has exactly one row.
     * This matches getBindOrderModels, which pairs rows by index on equal counts and otherwise
     * binds every task to every order. Example: one order and three tasks pass and give three
     * relations; two orders and three tasks are rejected.
     */
    public String validateAddDatas() {
        int orderCounts = this.getModel().getEntryRowCount("entryentity_order");
        int taskCounts = this.getModel().getEntryRowCount("entryentity_task");

        if (orderCounts == 0 || taskCounts == 0) {
            return ResManager.loadKDString("检修工单或任务无数据，无法进行绑定。", "BinderOrderPlugin_0", "mmc-fmm-formplugin");
        }
        if (orderCounts > 1 && taskCounts > 1 && orderCounts != taskCounts) {
            return ResManager.loadKDString("检修工单数量和任务数量不一致，无法进行绑定。", "BinderOrderPlugin_1", "mmc-fmm-formplugin");
        }
        String errMsg = this.validateTaskDatas();
        if (StringUtils.isNotBlank(errMsg)) {
            return errMsg;
        }
        return null;
    }

    /**
     * Checks that every task row has a number and a name, and collects one message per missing
     * value with the 1-based row number. The messages are returned joined by the list's text form
     * with the brackets removed, so they read as one comma-separated line.
     */
    public String validateTaskDatas() {
        int taskCounts = this.getModel().getEntryRowCount("entryentity_task");
        List<String> errMsg = new ArrayList<>(8);
        for (int i = 0; i < taskCounts; i++) {
            String taskNo = (String) this.getModel().getValue("taskno", i);
            String taskName = (String) this.getModel().getValue("taskname", i);
            if (StringUtils.isEmpty(taskNo)) {
                errMsg.add(String.format(ResManager.loadKDString("第%s行任务编码不能为空", "BinderOrderPlugin_4", "mmc-fmm-formplugin"), i + 1));
            }
            if (StringUtils.isEmpty(taskName)) {
                errMsg.add(String.format(ResManager.loadKDString("第%s行任务名称不能为空", "BinderOrderPlugin_5", "mmc-fmm-formplugin"), i + 1));
            }
        }
        if (StringUtils.isNotBlank(errMsg)) {
            return errMsg.toString().replace("[", "").replace("]", "");
        }
        return null;
    }

    /**
     * Replace works on exactly one task, which is then bound to every order row shown.
     */
    public String validateReplaceDatas() {
        int orderCounts = this.getModel().getEntryRowCount("entryentity_order");
        int taskCounts = this.getModel().getEntryRowCount("entryentity_task");
        if (orderCounts == 0 || taskCounts == 0) {
            return ResManager.loadKDString("检修工单或任务无数据，无法进行绑定。", "BinderOrderPlugin_0", "mmc-fmm-formplugin");
        }

        if (taskCounts > 1) {
            return ResManager.loadKDString("任务不支持批量进行替换。", "BinderOrderPlugin_3", "mmc-fmm-formplugin");
        }
        return null;
    }

    /**
     * Deletion needs at least one task row; the order entry is not used.
     */
    public String validateDeleteDatas() {
        int taskCounts = this.getModel().getEntryRowCount("entryentity_task");
        if (taskCounts == 0) {
            return ResManager.loadKDString("任务无数据，无法进行删除绑定。", "BinderOrderPlugin_2", "mmc-fmm-formplugin");
        }
        return null;
    }

    // =============================== Private Methods ========================================//

    @SuppressWarnings("unchecked")
    private TableValueSetter getTableValueSetter(String flag) {
        // The field order here defines the columns of every positional addRow call made with this
        // setter, so callers must pass values in the same order. An unknown flag gives a setter
        // with no fields.
        final TableValueSetter vs = new TableValueSetter();
        if (StringUtils.equals("entryentity_order", flag)) {
            vs.addField("orderno");
            vs.addField("progroup");
            vs.addField("profession");
            vs.addField("orderid");
            vs.addField("orderentryid");
            vs.addField("cardname");
            vs.addField("oprworkhours");
        } else if (StringUtils.equals("entryentity_task", flag)) {
            vs.addField("taskno");
            vs.addField("taskname");
            vs.addField("wbs");
            vs.addField("projectstage");
            vs.addField("planperiod");
            vs.addField("planbegindate");
            vs.addField("planenddate");
            vs.addField("taskid");
            vs.addField("needtime");
            vs.addField("durationunit");
        }
        return vs;
    }

    /**
     * 保存任务
     */
    public DynamicObject[] saveTask() {
        // Builds a new pmts_task object from each task row, copies the row's fields and fills the
        // standard defaults, then saves all of them in one batch. The stored id is the row's
        // taskid, so relations built from the rows point to these tasks.
        int taskCounts = this.getModel().getEntryRowCount("entryentity_task");
        DynamicObject[] tasks = new DynamicObject[taskCounts];
        // The creating organisation comes from the "createOrg" parameter and is 0 when it is
        // absent.
        final long createOrg = this.getCreateOrgId();
        for (int i = 0; i < taskCounts; i++) {
            DynamicObject task = BusinessDataServiceHelper.newDynamicObject("pmts_task");

            String taskId = (String) this.getModel().getValue("taskid", i);
            // The taskid cell must hold a numeric string; a null or non-numeric value makes
            // parseLong throw, and then no task is saved.
            task.set("id", Long.parseLong(taskId));
            task.set("number", this.getModel().getValue("taskno", i));
            task.set("name", this.getModel().getValue("taskname", i));
            task.set("wbs", this.getModel().getValue("wbs", i));
            task.set("projectstage", this.getModel().getValue("projectstage", i));
            task.set("plantime", this.getModel().getValue("planperiod", i));
            task.set("planstartdate", this.getModel().getValue("planbegindate", i));
            task.set("planenddate", this.getModel().getValue("planenddate", i));
            task.set("durationunit", this.getModel().getValue("durationunit", i));
            task.set("trade", this.getModel().getValue("trade", i));
            task.set("workshift", this.getModel().getValue("workshift", i));
            task.set("responsorg", this.getModel().getValue("responsorg", i));
            task.set("responsperson", this.getModel().getValue("responsperson", i));
            task.set("planner", this.getModel().getValue("planner", i));
            task.set("workspace", this.getModel().getValue("workspace", i));
            task.set("isspecial", this.getModel().getValue("isspecial", i));
            task.set("actualtime", this.getModel().getValue("actualtime", i));
            task.set("needtime", this.getModel().getValue("needtime", i));
            task.set("finishtime", this.getModel().getValue("finishtime", i));
            task.set("finishpercent", this.getModel().getValue("finishpercent", i));
            task.set("taskcalendar", this.getModel().getValue("taskcalendar", i));
            task.set("tasktype", this.getModel().getValue("tasktype", i));
            task.set("tasklevel", this.getModel().getValue("tasklevel", i));
            task.set("priority", this.getModel().getValue("priority", i));
            task.set("timetype", this.getModel().getValue("timetype", i));
            task.set("percenttype", this.getModel().getValue("percenttype", i));
            task.set("ismaxpath", this.getModel().getValue("ismaxpath", i));
            task.set("iscrux", this.getModel().getValue("iscrux", i));
            task.set("limitone", this.getModel().getValue("limitone", i));
            task.set("limitonedate", this.getModel().getValue("limitonedate", i));
            task.set("limittwo", this.getModel().getValue("limittwo", i));
            task.set("limittwodate", this.getModel().getValue("limittwodate", i));
            task.set("abnormal", this.getModel().getValue("abnormal", i));
            // Project and plan type come from the dialog parameters, not from the rows.
            task.set("projectnum", this.getProjectId());
            task.set("plantype", this.getPlanTypeId());

            // 其他默认值设置（默认带入的数据）
            // 默认状态暂存
            task.set("status", "A");
            task.set("enable", "1");
            task.set("ctrlstrategy", "5");
            // 创建时间为当前，创建人为当前操作人
            task.set("createorg", createOrg);
            task.set("creator", RequestContext.get().getCurrUserId());
            task.set("createtime", new Date());
            task.set("executestatus", "1");
            task.set("workloadunit", "1");
            task.set("scheduletype", "1");
            // These later sets win over the row values copied above, so every saved task has
            // timetype and percenttype "1".
            task.set("timetype", "1");
            task.set("percenttype", "1");
            task.set("taskstatus", "1");
            // Copies the parent gantt view's filter values onto the task, so the caller must open
            // this dialog from a view that has a parent.
            PmtsTaskValueHelper.setFilterValueToGanttTask(task, this.getView().getParentView());
            tasks[i] = task;
        }
        // The tasks are saved before the basedata add-new handling and the order numbering, which
        // both work on the saved objects.
        SaveServiceHelper.save(tasks);
        BaseDataServiceHelper.baseDataAddnewHandler(tasks);
        // 保存编号
        PmtsTaskValueHelper.setTaskOrderNo(Arrays.asList(tasks));
        return tasks;

    }

    /**
     * Each element is unboxed, so the list must not contain null.
     */
    protected List<String> longToString(List<Long> datas) {
        List<String> list = new ArrayList<>(datas.size());
        for (long data : datas) {
            list.add(Long.toString(data));
        }
        return list;
    }

    /**
     * The "createOrg" parameter is passed as text and parsed; non-numeric text throws
     * NumberFormatException.
     */
    public long getCreateOrgId() {
        String createOrg = (String) this.getView().getFormShowParameter().getCustomParam("createOrg");
        if (StringUtils.isEmpty(createOrg)) {
            return 0;
        }
        return Long.parseLong(createOrg);
    }

    /**
     * The "order" parameter is a fastjson array of order entry ids. The LinkedHashSet keeps the
     * given order and drops duplicates, and a missing parameter gives an empty set.
     */
    public Set<Long> getSelectOrders() {
        Set<Long> selectOrders = new LinkedHashSet<>(8);
        JSONArray jsonArray = (JSONArray) this.getView().getFormShowParameter().getCustomParam("order");
        if (jsonArray == null) {
            return selectOrders;
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            selectOrders.add(jsonArray.getLong(i));
        }
        return selectOrders;
    }

    /**
     * 获取划分任务的操作，被选中任务的id
     */
    public Set<Long> getSelectTaskIds() {
        // Every call parses the "task" parameter again and returns a new set, so a caller may add
        // to its copy without affecting later calls. A missing or empty list gives an empty set.
        List<String> selectTaskIds = (List<String>) this.getView().getFormShowParameter().getCustomParam("task");
        if (selectTaskIds == null || selectTaskIds.isEmpty()) {
            return new HashSet<>();
        }

        Set<Long> selectIds = new LinkedHashSet<>(8);
        for (String taskId : selectTaskIds) {
            selectIds.add(Long.parseLong(taskId));
        }
        return selectIds;
    }

    /**
     * 获取关联关系
     */
    public List<BindOrderModel> getBindOrderModels() {
        // Builds the relations between order entry rows and task rows. With equal counts, row i of
        // the orders pairs with row i of the tasks. Otherwise every task is paired with every
        // order, so for example 2 orders and 3 tasks give 6 relations, while 2 orders and 1 task
        // give 2. Both counts zero, or either count zero, give an empty list.
        final int orderCounts = this.getModel().getEntryRowCount("entryentity_order");
        final int taskCounts = this.getModel().getEntryRowCount("entryentity_task");

        String targetBillType = "pmts_task";

        List<BindOrderModel> list = new ArrayList<>(8);
        if (orderCounts == taskCounts) {
            for (int i = 0; i < orderCounts; i++) {
                String orderId = (String) this.getModel().getValue("orderid", i);
                String orderEntryId = (String) this.getModel().getValue("orderentryid", i);
                String taskId = (String) this.getModel().getValue("taskid", i);
                BindOrderModel bindOrderModel = new BindOrderModel();
                bindOrderModel.setSourceBillType(SOURCEBILLTYPE);
                bindOrderModel.setSourceBillId(orderId);
                bindOrderModel.setSourceBillEntryId(orderEntryId);
                bindOrderModel.setTargetBillType(targetBillType);
                bindOrderModel.setTargetBillId(taskId);
                // Tasks are bound as whole records, so the target entry id stays empty.
                bindOrderModel.setTargetBillEntryId("");
                list.add(bindOrderModel);
            }
        } else {
            for (int i = 0; i < taskCounts; i++) {
                String taskId = (String) this.getModel().getValue("taskid", i);
                for (int j = 0; j < orderCounts; j++) {
                    String orderId = (String) this.getModel().getValue("orderid", j);
                    String orderEntryId = (String) this.getModel().getValue("orderentryid", j);
                    BindOrderModel bindOrderModel = new BindOrderModel();
                    bindOrderModel.setSourceBillType(SOURCEBILLTYPE);
                    bindOrderModel.setSourceBillId(orderId);
                    bindOrderModel.setSourceBillEntryId(orderEntryId);
                    bindOrderModel.setTargetBillType(targetBillType);
                    bindOrderModel.setTargetBillId(taskId);
                    bindOrderModel.setTargetBillEntryId("");
                    list.add(bindOrderModel);
                }
            }
        }

        return list;
    }

    /**
     * Gives one relation per order row, targeting the task recorded for that row's group in the
     * page cache. Key "0" is the default for types A and D, B looks up the process group id and C
     * the profession id. A key not found in the map leaves the target id null.
     */
    public List<BindOrderModel> getCollectBindOrderModels() {
        final int orderCounts = this.getModel().getEntryRowCount("entryentity_order");
        String targetBillType = "pmts_task";

        List<BindOrderModel> list = new ArrayList<>(8);
        String proGroupToTaskStr = this.getPageCache().get("proGroupToTask");
        // Without the cached mapping no relation is built, and handleCollectDatas then stops
        // before saving anything.
        if (StringUtils.isEmpty(proGroupToTaskStr)) {
            return list;
        }
        String collectType = this.getCollectType();
        Map<String, String> proGroupToTaskMap = SerializationUtils.fromJsonString(proGroupToTaskStr, Map.class);
        for (int i = 0; i < orderCounts; i++) {
            String orderId = (String) this.getModel().getValue("orderid", i);
            String orderEntryId = (String) this.getModel().getValue("orderentryid", i);

            DynamicObject proGroup = (DynamicObject) this.getModel().getValue("progroup", i);
            DynamicObject profession = (DynamicObject) this.getModel().getValue("profession", i);

            String proGroupId = proGroup == null ? "0" : proGroup.getString("id");
            String professionId = profession == null ? "0" : profession.getString("id");

            String taskId = proGroupToTaskMap.get("0");
            if (StringUtils.equals("B", collectType)) {
                taskId = proGroupToTaskMap.get(proGroupId);
            } else if (StringUtils.equals("C", collectType)) {
                taskId = proGroupToTaskMap.get(professionId);
            }

            BindOrderModel bindOrderModel = new BindOrderModel();
            bindOrderModel.setSourceBillType(SOURCEBILLTYPE);
            bindOrderModel.setSourceBillId(orderId);
            bindOrderModel.setSourceBillEntryId(orderEntryId);
            bindOrderModel.setTargetBillType(targetBillType);
            bindOrderModel.setTargetBillId(taskId);
            bindOrderModel.setTargetBillEntryId("");
            list.add(bindOrderModel);
        }

        return list;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Only the wbs field is filtered: its list shows WBS entries of the dialog's project, and
        // setShowApproved(false) is applied to the list parameter.
        String key = ((Control) event.getSource()).getKey();
        if (StringUtils.equals("wbs", key)) {
            long projectId = this.getProjectId();
            QFilter qFilter = new QFilter("projectnum.id", "=", projectId);
            ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
            showParameter.setShowApproved(false);
            showParameter.getListFilterParameter().getQFilters().add(qFilter);
        }
    }

    /**
     * May be null when the parameter is absent; getProGroupRow then builds no groups.
     */
    private String getCollectType() {
        return (String) this.getView().getFormShowParameter().getCustomParam("collecttype");
    }

    /**
     * Sums the work hours of every order row, skipping empty cells; for example 4, empty and 6
     * give 10, and no rows give zero.
     */
    private BigDecimal calWorkHours() {
        int orderRowCount = this.getModel().getEntryRowCount("entryentity_order");
        BigDecimal planTime = BigDecimal.ZERO;
        for (int i = 0; i < orderRowCount; i++) {
            BigDecimal opworkhours = (BigDecimal) getModel().getValue("oprworkhours", i);
            if (opworkhours != null) {
                planTime = planTime.add(opworkhours);
            }
        }
        return planTime;
    }

    /**
     * Recomputes each collect task's period from the orders still in the entry, using the same
     * group-key rules and cached mapping as getCollectBindOrderModels. Example (type B): if group
     * X rows of 4 h and 4 h lose one row, X's task drops to 4 h, which is 0.50 with class 1. A
     * task with no remaining orders gets zero.
     */
    private void calCollectHours() {
        String proGroupToTaskStr = this.getPageCache().get("proGroupToTask");
        if (StringUtils.isEmpty(proGroupToTaskStr)) {
            return;
        }

        String collectType = this.getCollectType();

        Map<String, String> proGroupToTaskMap = SerializationUtils.fromJsonString(proGroupToTaskStr, Map.class);

        int orderRowCount = this.getModel().getEntryRowCount("entryentity_order");
        Map<String, BigDecimal> taskHours = new HashMap<>(orderRowCount);
        for (int i = 0; i < orderRowCount; i++) {
            DynamicObject proGroup = (DynamicObject) this.getModel().getValue("progroup", i);
            DynamicObject profession = (DynamicObject) this.getModel().getValue("profession", i);

            String proGroupId = proGroup == null ? "0" : proGroup.getString("id");
            String professionId = profession == null ? "0" : profession.getString("id");
            BigDecimal opworkhours = (BigDecimal) getModel().getValue("oprworkhours", i);
            String taskId = proGroupToTaskMap.get("0");
            if (StringUtils.equals("B", collectType)) {
                taskId = proGroupToTaskMap.get(proGroupId);
            } else if (StringUtils.equals("C", collectType)) {
                taskId = proGroupToTaskMap.get(professionId);
            }

            BigDecimal totalHours = taskHours.get(taskId);
            if (totalHours == null) {
                totalHours = BigDecimal.ZERO;
            }
            totalHours = totalHours.add(opworkhours);
            taskHours.put(taskId, totalHours);
        }

        // Tasks are matched to totals through their taskid cell, which holds the id recorded in
        // the cache.
        int taskRowCount = this.getModel().getEntryRowCount("entryentity_task");
        for (int i = 0; i < taskRowCount; i++) {
            String taskId = (String) this.getModel().getValue("taskid", i);
            BigDecimal totalHours = taskHours.get(taskId) == null ? BigDecimal.ZERO : taskHours.get(taskId);
            BigDecimal planTime = hourToPeriod(totalHours, this.getTimeUnit(), this.getProjectClass());
            this.getModel().setValue("planperiod", planTime, i);
            this.getModel().setValue("needtime", planTime, i);
        }
    }

    /**
     * Chooses which order entry ids to unbind from the selected tasks in group mode. When the
     * number of entry ids on the rows differs from the number passed in "order", for example after
     * the user deleted rows, the ids on the rows are used; otherwise the passed ids are used.
     */
    private Set<Long> getDeleteEntryIds() {
        Set<Long> existsIds = new HashSet<>(8);
        int orderCount = this.getModel().getEntryRowCount("entryentity_order");
        for (int i = 0; i < orderCount; i++) {
            String orderEntryId = (String) getModel().getValue("orderentryid", i);
            if (StringUtils.isNotEmpty(orderEntryId)) {
                existsIds.add(Long.parseLong(orderEntryId));
            }
        }

        Set<Long> deleteOrders = this.getSelectOrders();
        if (deleteOrders.size() != existsIds.size()) {
            return existsIds;
        }
        return deleteOrders;
    }

    /**
     * Derives the end date from the start date and period in the row's duration unit. If any of
     * the three is missing, the end date is written as null, which clears it.
     */
    protected void calTimeByPlanTime(int rowInex) {
        Date planStartDate = (Date) this.getModel().getValue("planbegindate", rowInex);
        BigDecimal planTime = (BigDecimal) this.getModel().getValue("planperiod", rowInex);

        this.getModel().beginInit();
        this.getModel().setValue("planenddate", calPlanEndTime(planStartDate, planTime, rowInex), rowInex);
        this.getModel().endInit();
        this.getView().updateView("entryentity_task");
    }

    /**
     * Only when both dates are present are the period and needtime set to the span between them.
     * Missing dates leave the current values, but the entry is still refreshed.
     */
    protected void calPlanTime(int rowInex) {
        final Date planStartDate = (Date) this.getModel().getValue("planbegindate", rowInex);
        final Date planEndDate = (Date) this.getModel().getValue("planenddate", rowInex);

        this.getModel().beginInit();
        if (planStartDate != null && planEndDate != null) {
            final BigDecimal planTime = this.daysBetween(planStartDate, planEndDate, rowInex);
            this.getModel().setValue("planperiod", planTime, rowInex);
            this.getModel().setValue("needtime", planTime, rowInex);
        }
        this.getModel().endInit();
        this.getView().updateView("entryentity_task");
    }

    /**
     * Returns null when the start date, the period or the row's duration unit is missing;
     * otherwise TimeUnitUtils computes the end from the unit's number.
     */
    protected Date calPlanEndTime(Date planStartDate, BigDecimal planTime, int rowInex) {
        Date planEndTime = null;
        if (planStartDate != null && planTime != null) {
            DynamicObject timeunit = (DynamicObject) this.getModel().getValue("durationunit", rowInex);
            if (timeunit != null) {
                planEndTime = TimeUnitUtils.calEndDate(timeunit.getString("number"), planStartDate, planTime);
            }
        }
        return planEndTime;
    }

    /**
     * Returns zero when the row has no duration unit; otherwise the span is measured in the unit
     * given by its number.
     */
    private BigDecimal daysBetween(final Date startdate, final Date finshdate, int rowInex) {
        DynamicObject timeunit = (DynamicObject) this.getModel().getValue("durationunit", rowInex);
        BigDecimal period = BigDecimal.ZERO;
        if (timeunit != null) {
            final String timeUnitNo = timeunit.getString("number");
            period = TimeUnitUtils.calPeriod(timeUnitNo, startdate, finshdate);
        }
        return period;
    }

    /**
     * The period is hours × 0.125 divided by the project class, rounded to two places half-up.
     * Example: 10 h with class 2 gives 1.25 / 2 = 0.625, which rounds to 0.63. For the one time
     * unit id compared below, the hours pass through unchanged and unrounded. The division runs
     * first in every case, so a class of zero throws ArithmeticException even for that unit.
     */
    private BigDecimal hourToPeriod(BigDecimal hour, long timeUnit, BigDecimal projectClass) {
        BigDecimal period = hour.multiply(new BigDecimal("0.125")).divide(projectClass, 2, RoundingMode.HALF_UP);
        if (timeUnit == 1394029404463565824L) {
            period = hour;
        }
        return period;
    }

    /**
     * Maps each process group on the order rows to a project phase, read from fmm_propggroup
     * records with status C and enable 1 whose entries contain the group. If several records
     * contain the same group, the last row read wins. Groups without such a record are absent from
     * the map.
     */
    private Map<Long, Long> getProjectStage() {
        Map<Long, Long> map = new LinkedHashMap<>(8);

        int orderCount = this.getModel().getEntryRowCount("entryentity_order");
        Set<Long> proGroupIds = new HashSet<>(8);
        for (int i = 0; i < orderCount; i++) {
            proGroupIds.add((Long) this.getModel().getValue("progroup_id", i));
        }

        QFilter qFilter = new QFilter("entryentity.processgroup", "in", proGroupIds);
        qFilter = qFilter.and(new QFilter("status", "=", "C"));
        qFilter = qFilter.and(new QFilter("enable", "=", "1"));

        DynamicObjectCollection relations =
            QueryServiceHelper.query("fmm_propggroup", "id,entryentity.processgroup,projectphase", qFilter.toArray());

        for (DynamicObject relation : relations) {
            map.put(relation.getLong("entryentity.processgroup"), relation.getLong("projectphase"));
        }

        return map;
    }

    /**
     * Builds the value for the task entry's multi-basedata projectstage field, one element per id,
     * setting only the fbasedataid_id reference. The set removes duplicates, but an id of 0 is
     * added like any other.
     */
    private MulBasedataDynamicObjectCollection createProjectStageCollection(Set<Long> projectStageIds) {
        IDataEntityType dataEntityType = orm.getDataEntityType("fmm_bindorder_form.entryentity_task.projectstage");
        MulBasedataDynamicObjectCollection collection = new MulBasedataDynamicObjectCollection((DynamicObjectType) dataEntityType, null);

        for (long projectStageId : projectStageIds) {
            DynamicObject object = collection.addNew();
            object.set("fbasedataid_id", projectStageId);
        }
        return collection;
    }

    /**
     * Sends each task row that has at least one stage, with its row index as id, its stage ids and
     * its dates, to TaskSaveStageServiceHelper. Rows with problems come back keyed by that index.
     * If any do, the rows are flagged abnormal and the user is asked to confirm; otherwise
     * dealDatas runs at once.
     */
    private void checkProjectStage() {

        List<Map<String, Object>> taskList = new ArrayList<>(1);

        int entryRowCount = this.getModel().getEntryRowCount("entryentity_task");
        for (int i = 0; i < entryRowCount; i++) {
            DynamicObjectCollection col = (DynamicObjectCollection) this.getModel().getValue("projectstage", i);

            if (col.isEmpty()) {
                continue;
            }

            Date planStartDate = (Date) this.getModel().getValue("planbegindate", i);
            Date planEndDate = (Date) this.getModel().getValue("planenddate", i);
            Set<Long> projectStageIds = new HashSet<>(8);
            col.forEach(obj -> {
                projectStageIds.add(obj.getLong("fbasedataid_id"));
            });

            // The row index serves as the id so that the returned keys map straight back to rows,
            // both for the 1-based line numbers in the message and for setTaskAbnormal.
            long id = i;
            Map<String, Object> task = new HashMap<>();
            task.put("id", id);
            task.put("projectstage", projectStageIds);
            task.put("planstartdate", planStartDate);
            task.put("planenddate", planEndDate);
            taskList.add(task);
        }

        Map<Long, String> result = TaskSaveStageServiceHelper.getTaskProjectStageMsg(this.getProjectId(), taskList);
        StringBuilder checkStr = new StringBuilder();
        for (Map.Entry<Long, String> entry : result.entrySet()) {
            checkStr.append(String.format(ResManager.loadKDString("第%s行", "BindOrderPlugin_0", "mmc-fmm-formplugin"), entry.getKey() + 1))
                .append(entry.getValue()).append('\n');
        }

        if (StringUtils.isNotEmpty(checkStr)) {
            // The flags are set before the question so that, on Yes, saveTask stores them with the
            // tasks through the abnormal field.
            this.setTaskAbnormal(result.keySet());
            ConfirmCallBackListener callBack = new ConfirmCallBackListener("check", this);
            this.getView().showConfirm(null, checkStr.toString(), MessageBoxOptions.YesNo, ConfirmTypes.Default, callBack);
        } else {
            this.dealDatas();
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        String callBackId = event.getCallBackId();
        if (StringUtils.equals("check", callBackId)) {
            MessageBoxResult resultValue = event.getResult();
            if (MessageBoxResult.Yes == resultValue) {
                this.dealDatas();
            }
        }
    }

    /**
     * Marks the rows named by the stage check as abnormal and clears the flag on every other row,
     * so flags from an earlier confirm do not remain.
     */
    private void setTaskAbnormal(Set<Long> resultSeq) {

        Set<Integer> seqSet = new HashSet<>(8);
        for (Long seq : resultSeq) {
            seqSet.add(seq.intValue());
        }
        int taskCount = this.getModel().getEntryRowCount("entryentity_task");
        for (int i = 0; i < taskCount; i++) {
            if (seqSet.contains(i)) {
                this.getModel().setValue("abnormal", true, i);
            } else {
                this.getModel().setValue("abnormal", false, i);
            }
        }
    }

    /**
     * For the selected tasks, two queries limited to one row each fetch the earliest non-null
     * planned start and the latest non-null planned end. With no selected tasks the map stays
     * empty, and callers then get null for both dates.
     */
    private Map<String, Date> getPlanDate() {
        Map<String, Date> map = new HashMap<>(2);
        Set<Long> taskIds = this.getSelectTaskIds();
        if (!taskIds.isEmpty()) {
            QFilter[] qfilters = new QFilter[2];
            qfilters[0] = new QFilter("id", "in", taskIds);
            qfilters[1] = new QFilter("planstartdate", "is not null", "");
            DynamicObjectCollection tasks;
            tasks = QueryServiceHelper.query("pmts_task", "id,planstartdate", qfilters, "planstartdate", 1);
            if (!tasks.isEmpty()) {
                map.put("planbegindate", tasks.get(0).getDate("planstartdate"));
            } else {
                map.put("planbegindate", null);
            }

            qfilters[1] = new QFilter("planenddate", "is not null", "");
            tasks = QueryServiceHelper.query("pmts_task", "id,planenddate", qfilters, "planenddate desc", 1);
            if (!tasks.isEmpty()) {
                map.put("planenddate", tasks.get(0).getDate("planenddate"));
            } else {
                map.put("planenddate", null);
            }

        }
        return map;
    }

    // =============================== Private Class ========================================//

    static class ProGroupRow {
        private long id;
        private String name;
        /**
         * Starts at zero, so the first order row's hours can be added to a new bucket directly.
         */
        private BigDecimal hours = BigDecimal.ZERO;

        public long getId() {
            return this.id;
        }

        public void setId(final long id) {
            this.id = id;
        }

        public String getName() {
            return this.name;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public BigDecimal getHours() {
            return this.hours;
        }

        public void setHours(final BigDecimal hours) {
            this.hours = hours;
        }

    }

}
