/*
 * Runs the project task Gantt list page: it caches default display settings, then registers Gantt
 * event commands, decorators and right-click menus keyed by the list's bill form id, and
 * dispatches toolbar clicks to selection, push, new-task, task-link, milestone-import and
 * bar-visibility actions. These actions share state through the page-scoped big-object cache,
 * mainly the row list "dataList", the bar list "taskDataList", "ganttLinkTaskModels" and the
 * cached "datasource", plus page-cache keys such as "historyVersion" and "verifyOrg". Modal forms
 * opened here report back through closedCallBack, which routes on the action id given when each
 * form was opened: "selectgroup", "cancelgroup", "close" or "btnok". Row selection is kept in the
 * cached row models and pushed to the "ganttctl" custom control through returnData.
 */
package kd.pmc.pmts.formplugin.gantt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttAfterBuildDecoratorSingleton;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttAfterBuildSchemeDecoratorSingleton;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttDecoratorSingleton;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttEventSingleton;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttGroupDecoratorSingleton;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttLinkTaskModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttPageShowModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttResourceDecoratorSingleton;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttResourceEditSingleton;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskMoveSingleton;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttToDoTaskViewSingleton;
import kd.bd.mpdm.common.gantt.util.GanttBigObjectCache;
import kd.bd.mpdm.common.gantt.util.GanttCacheUtils;
import kd.bd.mpdm.common.gantt.util.GanttMenusUtils;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertRuleCache;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmc.pmts.business.helper.MileStoneTplHelper;
import kd.pmc.pmts.business.task.TaskSubBuildDecoratorSingleton;
import kd.pmc.pmts.common.enums.ProjectListeEnum;
import kd.pmc.pmts.common.helper.PmtsShowFormHelper;
import kd.pmc.pmts.common.helper.TaskScheduleHelper;
import kd.pmc.pmts.common.util.ShowFormUtils;
import kd.pmc.pmts.formplugin.gantt.command.CrosslineCommand;
import kd.pmc.pmts.formplugin.gantt.command.TaskSplitViewCommand;

import org.apache.log4j.Logger;

/**
 * 项目任务进度甘特图列表插件。
 */
public class GanttListPlugin extends AbstractListPlugin {

   /**
    * Toolbar item key for importing milestones from a plan template; afterCreateNewData also hides
    * this item unless the form is pmts_task_masterplan.
    */
   private static final String BAR_READMILEPOST = "readmilepost";
   /**
    * Toolbar item key that flips the ishide flag of the selected tasks.
    */
   private static final String SHOWHIDECROSS = "showhidecross";
   /**
    * Used both as a toolbar item key and as a push type; toPushList maps it to the
    * pmts_projectoutsour target and checks the WBS flag checkoutsour.
    */
   public static final String TO_PRO_OUTSOUR = "toprooutsour";
   public static final String HEADER_CHECKOUTSOUR = "checkoutsour";
   /**
    * Used both as the filter field name checked in the search filter and as the QFilter field for
    * the project id.
    */
   private static final String PROJECTID = "projectnum.id";
   /**
    * Writes one line per task whose ishide flag is flipped, as "number:hide" or "number:show".
    */
   private static final Logger logger = Logger.getLogger(GanttListPlugin.class);

   /**
    * Runs after the base search handling and edits the filter values held in args in place.
    */
   @Override
   public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
      super.filterContainerSearchClick(args);
      // 按项目过滤时清空计划开始日期的过滤条件
      Map<String, List<Object>> currentCommonFilter = args.getCurrentCommonFilter();
      // Only the first FieldName of the current common filter is checked, so the reset runs when
      // that first field is the project id. A present map with an empty FieldName list fails here.
      if (currentCommonFilter != null
              && PROJECTID.equals(args.getCurrentCommonFilter().get("FieldName").get(0))) {
         // Expects a "customfilter" entry, a list of maps each holding FieldName, Value and
         // Compare lists.
         List<Map<String, List<Object>>> customfilter =
                 (List<Map<String, List<Object>>>) args.getFilterValues()
                         .get("customfilter");
         for (Map<String, List<Object>> stringListMap : customfilter) {
            if (stringListMap.get("FieldName")
                    .contains("planstartdate")) {
               // The Value list holds a single empty string and Compare becomes an immutable
               // one-element list with an empty string, so the plan start date entry is blanked
               // rather than removed from the list.
               ArrayList<Object> objects = new ArrayList<>(2);
               objects.add("");
               stringListMap.put("Value", objects);
               stringListMap.put("Compare", Collections.singletonList(""));
            }
         }
      }
   }

   /**
    * Builds the default display settings before the list data is created; ten display flags are
    * switched on and the rest keep the model's defaults.
    */
   @Override
   public void createNewData(BizDataEventArgs e) {
      super.createNewData(e);
      // The model is cached under "defaultPageShowSet" for this page id, so it is shared by any
      // code that reads that key for the same page.
      GanttPageShowModel pageShowModel = new GanttPageShowModel();
      pageShowModel.setIsTaskBorderShow(Boolean.TRUE);
      pageShowModel.setIsLineShow(Boolean.TRUE);
      pageShowModel.setIsRowCheckBoxShow(Boolean.TRUE);
      pageShowModel.setNormalBarsShow(Boolean.TRUE);
      pageShowModel.setTaskFilter3(Boolean.TRUE);
      pageShowModel.setShowRisk(Boolean.TRUE);
      pageShowModel.setShowPercentValue(Boolean.TRUE);
      pageShowModel.setIsRankMode(Boolean.TRUE);
      pageShowModel.setShowIndex(Boolean.TRUE);
      pageShowModel.setWeekedBgShow(Boolean.TRUE);
      GanttCacheUtils.cacheBigObject(getView().getPageId(), "defaultPageShowSet", pageShowModel);
   }

   @Override
   public void afterCreateNewData(EventObject e) {
      // The bill form id scopes almost every registration below, so the same Gantt control can
      // carry different commands and menus per form; menu keys are built as the entity name, an
      // underscore and this id.
      final ListShowParameter formShowParameter = (ListShowParameter) getView().getFormShowParameter();
      String billFormId = formShowParameter.getBillFormId();
      // 插座注册command的方式
      GanttEventSingleton.getSingleInstance()
              .registerEventCommand("copyTask", billFormId, "kd.pmc.pmts.formplugin.gantt.command.CopyTaskCommand");
      // Each command is registered by event name, form id and class name; the event name is what a
      // menu item or the control sends to run it.
      GanttEventSingleton.getSingleInstance()
              .registerEventCommand("deleteTask", billFormId,
                      "kd.pmc.pmts.formplugin.gantt.command.DeleteTaskCommand");
      GanttEventSingleton.getSingleInstance()
              .registerEventCommand("crossline", billFormId,
                      "kd.pmc.pmts.formplugin.gantt.command.CrosslineCommand");
      GanttEventSingleton.getSingleInstance()
              .registerEventCommand("crosslinedelete", billFormId,
                      "kd.pmc.pmts.formplugin.gantt.command.CrosslinedeleteCommand");
      // Both up and down moves are served by one command class, which receives the event name to
      // tell them apart.
      GanttEventSingleton.getSingleInstance()
              .registerEventCommand("upTask", billFormId,
                      "kd.pmc.pmts.formplugin.gantt.command.MoveTaskCommand");
      GanttEventSingleton.getSingleInstance()
              .registerEventCommand("downTask", billFormId,
                      "kd.pmc.pmts.formplugin.gantt.command.MoveTaskCommand");
      GanttEventSingleton.getSingleInstance()
              .registerEventCommand("copywbs", billFormId,
                      "kd.pmc.pmts.formplugin.gantt.command.CopyWbsCommand");
      GanttEventSingleton.getSingleInstance()
              .registerEventCommand("deletewbs", billFormId,
                      "kd.pmc.pmts.formplugin.gantt.command.DeleteWbsCommand");

      // 注册交付物关联的逻辑
      GanttEventSingleton.getSingleInstance().registerEventCommand("relationOrder", billFormId, "kd.pmc.pmts.formplugin.gantt.command.RelationOrderCommand");
      //提前任务
      GanttEventSingleton.getSingleInstance().registerEventCommand("advanceChangeTask", billFormId, "kd.pmc.pmts.formplugin.gantt.command.AdvanceChangeTaskCommand");
      // 注册任务编辑的逻辑
      GanttEventSingleton.getSingleInstance().registerEventCommand("editRow", billFormId, "kd.pmc.pmts.formplugin.gantt.command.PmtsTaskEditCommand");
      // 注册查看资源详情
      GanttEventSingleton.getSingleInstance().registerEventCommand("viewResourceDetail", billFormId, "kd.pmc.pmts.formplugin.gantt.command.ViewResourceDetailCommand");
      //注册快速定义的相关方法
      GanttEventSingleton.getSingleInstance().registerEventCommand("fastdefinedcreatetask", billFormId, "kd.pmc.pmts.formplugin.gantt.command.FastdefinedCommand");
      // The five quick-define events all go to one command class; their menu items are only added
      // below for forms whose id does not contain "release".
      GanttEventSingleton.getSingleInstance().registerEventCommand("fastdefinedcreatemilepost", billFormId, "kd.pmc.pmts.formplugin.gantt.command.FastdefinedCommand");
      GanttEventSingleton.getSingleInstance().registerEventCommand("fastdefinednextwbs", billFormId, "kd.pmc.pmts.formplugin.gantt.command.FastdefinedCommand");
      GanttEventSingleton.getSingleInstance().registerEventCommand("fastdefinednexttask", billFormId, "kd.pmc.pmts.formplugin.gantt.command.FastdefinedCommand");
      GanttEventSingleton.getSingleInstance().registerEventCommand("fastdefinednextmilepost", billFormId, "kd.pmc.pmts.formplugin.gantt.command.FastdefinedCommand");

      // 插座注册decorator的方式
      GanttDecoratorSingleton.getSingleInstance().registerDecoratorClass("pmts_task",  "kd.pmc.pmts.formplugin.gantt.decorator.TaskCrossDecorator");
      // These two task decorators are registered per entity only, with no form id, unlike the
      // after-build decorators below.
      GanttDecoratorSingleton.getSingleInstance().registerDecoratorClass("pmts_task", "kd.pmc.pmts.formplugin.gantt.decorator.TaskLinkDecorator");
      // 注册任务line的decorator
      GanttAfterBuildSchemeDecoratorSingleton.getSingleInstance().registerDecoratorClass("pmts_task", billFormId,"kd.pmc.pmts.formplugin.gantt.decorator.TaskAfterBuildSchemeDecorator");
      // Two after-build decorators are registered for the same entity and form.
      GanttAfterBuildDecoratorSingleton.getSingleInstance().registerDecoratorClass("pmts_task",billFormId,
              "kd.pmc.pmts.formplugin.gantt.decorator.TaskAfterBuildDecorator");
      GanttAfterBuildDecoratorSingleton.getSingleInstance().registerDecoratorClass("pmts_task", billFormId,
              "kd.pmc.pmts.formplugin.gantt.decorator.TaskIndexDecorator");
      // Resource decorator registration is keyed by entity only.
      GanttResourceDecoratorSingleton.getSingleInstance().registerDecoratorClass("pmts_task",
              "kd.pmc.pmts.formplugin.gantt.decorator.TaskEntityFlagIndexDecorator");
      // 分配动作
      GanttEventSingleton.getSingleInstance().registerEventCommand("distributeTask", billFormId, "kd.pmc.pmts.formplugin.gantt.command.DistributeTaskCommand");

      // 为任务注册对应的任务调整和拖拽命令
      GanttTaskMoveSingleton.getSingleInstance().registerAdjustCommand("pmts_task", billFormId, "kd.pmc.pmts.formplugin.gantt.command.AdjustPmtsTaskCommand");
      // Adjusting and dragging a task bar are registered as two separate commands for the same
      // entity and form.
      GanttTaskMoveSingleton.getSingleInstance().registerDragCommand("pmts_task", billFormId, "kd.pmc.pmts.formplugin.gantt.command.DragPmtsTaskCommand");

      /*菜单设置*/
      // 任务详情
      GanttMenusUtils.registerMenums(ResManager.getLocaleString("详情", "GanttListPlugin_0", "mmc-pmts-formplugin"), "cellClickGtTreeList", 0, "pmts_task" + "_" + formShowParameter.getBillFormId());
      // Row menus and task-bar menus are registered through different helpers; the integer
      // argument is passed through as given.
      GanttMenusUtils.registerTaskMenums(ResManager.getLocaleString("查看任务", "GanttListPlugin_19", "mmc-pmts-formplugin"), "barClickGtList", 0, "pmts_task" + "_" + formShowParameter.getBillFormId());
      GanttMenusUtils.registerTaskMenums(ResManager.getLocaleString("标签设置","GanttListPlugin_57","mmc-fmm-formplugin"),"labelContentSet",4,"pmts_task" + "_" + formShowParameter.getBillFormId());
      // The menu action key "labelContentSet" matches the event name registered here, which is how
      // a menu click reaches its command.
      GanttEventSingleton.getSingleInstance().registerEventCommand("labelContentSet",billFormId,"kd.pmc.pmts.formplugin.gantt.command.LabelContentSetCommand");
      //wbs详情
      GanttMenusUtils.registerMenums(ResManager.getLocaleString("详情", "GanttListPlugin_0", "mmc-pmts-formplugin"), "cellClickGtTreeList", 0, "pmts_wbs" + "_" + formShowParameter.getBillFormId());
      // 注册待办任务列表点击内容的事件
      GanttMenusUtils.registerToDoTaskMenums(ResManager.getLocaleString("详情", "GanttListPlugin_0", "mmc-pmts-formplugin"), "barClickGtList", 0, "pmts_task" + "_" + formShowParameter.getBillFormId());

      // 注册可支持编辑的业务单据列表
      GanttResourceEditSingleton.getSingleInstance().registerEditAble("pmts_task", formShowParameter.getBillFormId());
      // 在任务分解中添加子单据的冲关
      List<String> classList = Arrays.asList("kd.pmc.pmts.formplugin.gantt.decorator.TaskPlanSubCrossDecorator", "kd.pmc.pmts.formplugin.gantt.decorator.TaskBaseLineSubCrossDecorator");
      // Both sub-cross decorators are registered together as one list for pmts_task.
      TaskSubBuildDecoratorSingleton.getSingleInstance().registerDecoratorClass("pmts_task", classList);
      // Registers the command used to view a to-do task's sub tasks for this form.
      GanttToDoTaskViewSingleton.getSingleInstance().registerSubTaskViewCommand("pmts_task", formShowParameter.getBillFormId(), "kd.pmc.pmts.formplugin.gantt.command.SubTaskViewCommand");
      // 注册分组的decorator
      groupDecoratorRegister();

      // The version type toolbar item is hidden on every form handled here.
      getView().setVisible(false, "tblversiontype");

      // The milestone import button stays visible only on the master plan form.
      if (!billFormId.equals("pmts_task_masterplan")) {
         getView().setVisible(false, BAR_READMILEPOST);
      }
      // Any form id containing "history" takes the read-only branch below; the rest get the
      // editing menus in whole or in part.
      if (!billFormId.contains("history")) {
         //不是历史版本注册任务删除关系
         if (!StringUtils.equals(billFormId, "pmts_task_masterplan") && !StringUtils.equals(billFormId, "pmts_task_mplan_release") && !billFormId.contains("release")) {
            // The delete-link menu is left out for the master plan form and for any form id
            // containing "release", which already covers pmts_task_mplan_release.
            GanttMenusUtils.registerTaskMenums(ResManager.getLocaleString("删除关系", "GanttListPlugin_20", "mmc-pmts-formplugin"), "crosslinedelete", 1, "pmts_task" + "_" + formShowParameter.getBillFormId());
         }
         // Copy, delete, distribute, insert and split menus are only added when the form id does
         // not contain "release".
         if (!billFormId.contains("release")) {
            /*复制wbs右键按钮*/
            GanttMenusUtils.registerMenums(ResManager.getLocaleString("复制", "GanttListPlugin_1", "mmc-pmts-formplugin"), "copywbs", 1, "pmts_wbs" + "_" + formShowParameter.getBillFormId());

            /*删除wbs右键按钮*/
            GanttMenusUtils.registerMenums(ResManager.getLocaleString("删除", "GanttListPlugin_2", "mmc-pmts-formplugin"), "deletewbs", 2, "pmts_wbs" + "_" + formShowParameter.getBillFormId());
            // The insert menus attach to both task rows and WBS rows; the WBS ones insert a child
            // WBS, task or milestone.
            GanttMenusUtils.registerMenums(ResManager.getLocaleString("分配", "GanttListPlugin_5", "mmc-pmts-formplugin"), "distributeTask", 5, "pmts_task" + "_" + formShowParameter.getBillFormId());
            GanttMenusUtils.registerMenums(ResManager.getLocaleString("插入任务", "GanttListPlugin_33", "mmc-fmm-formplugin"), "fastdefinedcreatetask", 7, "pmts_task" + "_" + formShowParameter.getBillFormId());
            GanttMenusUtils.registerMenums(ResManager.getLocaleString("插入里程碑", "GanttListPlugin_34", "mmc-fmm-formplugin"), "fastdefinedcreatemilepost", 8, "pmts_task" + "_" + formShowParameter.getBillFormId());
            GanttMenusUtils.registerMenums(ResManager.getLocaleString("插入下级WBS", "GanttListPlugin_37", "mmc-fmm-formplugin"), "fastdefinednextwbs", 7, "pmts_wbs" + "_" + formShowParameter.getBillFormId());
            GanttMenusUtils.registerMenums(ResManager.getLocaleString("插入下级任务", "GanttListPlugin_38", "mmc-fmm-formplugin"), "fastdefinednexttask", 8, "pmts_wbs" + "_" + formShowParameter.getBillFormId());
            GanttMenusUtils.registerMenums(ResManager.getLocaleString("插入下级里程碑", "GanttListPlugin_39", "mmc-fmm-formplugin"), "fastdefinednextmilepost", 9, "pmts_wbs" + "_" + formShowParameter.getBillFormId());
            // 任务分解右键按钮
            GanttMenusUtils.registerMenums(ResManager.getLocaleString("任务拆分", "TaskSplitCommand_0", "mmc-fmm-formplugin"), "taskSplit", 11, "pmts_task" + "_" + formShowParameter.getBillFormId());
         }
         // The split command is registered for release forms too, although its menu item is only
         // added for non-release forms.
         GanttEventSingleton.getSingleInstance().registerEventCommand("taskSplit", billFormId, "kd.pmc.pmts.formplugin.gantt.command.TaskSplitCommand");
         // Release forms are marked with the same "historyVersion" page-cache entry as history
         // forms, key and value both "historyVersion".
         if (billFormId.contains("release")){
            this.getPageCache().put("historyVersion","historyVersion");
         }
      } else {
         // History forms get the marker, lose the line-display, delete and log controls, and get
         // only the split view action.
         this.getPageCache().put("historyVersion","historyVersion");
         // 在历史版本中不展示标记线和删除按钮
         getView().setVisible(Boolean.FALSE, "lineisshow", "tbldel", "tbllog");

         // The split view action is added both to the row menu and to the task-bar menu, with its
         // name and key taken from TaskSplitViewCommand.
         GanttMenusUtils.registerMenums(TaskSplitViewCommand.getName(), TaskSplitViewCommand.TASKSPLITVIEW, 11,
                 "pmts_task" + "_" + formShowParameter.getBillFormId());
         // 添加任务列表右键的事件
         GanttMenusUtils.registerTaskMenums(TaskSplitViewCommand.getName(), TaskSplitViewCommand.TASKSPLITVIEW, 4,
                 "pmts_task" + "_" + formShowParameter.getBillFormId());

         // Registers the command behind the split view menus above under the same key.
         GanttEventSingleton.getSingleInstance().registerEventCommand(TaskSplitViewCommand.TASKSPLITVIEW, billFormId,
                 "kd.pmc.pmts.formplugin.gantt.command.TaskSplitViewCommand");

      }
   }

   /**
    * Picks the entity whose rows act as groups and registers GroupDecorator for it. Requires
    * "datasource" to be in the page's big-object cache.
    */
   private void groupDecoratorRegister() {
      DynamicObject dataSource = (DynamicObject) GanttCacheUtils.getCacheBigObject(this.getView().getPageId(), "datasource");
      DynamicObjectCollection dynamicObjectCollection = dataSource.getDynamicObjectCollection("entityselect");
      // With no entity selection nothing is registered.
      if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
         return;
      }
      // Only the first entity selection is read; others are ignored.
      DynamicObject dynamicObject = dynamicObjectCollection.get(0);
      DynamicObjectCollection entityrelation = dynamicObject.getDynamicObjectCollection("entityrelation");
      // A missing relation list also ends without registering.
      if (entityrelation == null) {
         return;
      }
      String entityName = "";
      int size = entityrelation.size();
      // For each relation, every later relation whose rentity number contains this relation's
      // rentityflag sets entityName to that later relation's parent entity; the last match wins.
      // Example: relation 0 has flag "task" and relation 1 has rentity "pmts_task" with parent
      // "pmts_wbs", so entityName becomes "pmts_wbs".
      for (int i = 0; i < size; i++) {
         DynamicObject relation = entityrelation.get(i);
         String rentityflag = relation.getString("rentityflag");
         for (int j = i + 1; j < size; j++) {
            DynamicObject jrelation = entityrelation.get(j);
            String jnumber = jrelation.getDynamicObject("rentity").getString("number");
            String ruplevelentity = jrelation.getDynamicObject("ruplevelentity").getString("number");
            if (jnumber.contains(rentityflag)) {
               entityName = ruplevelentity;
            }
         }
      }
      // 未匹配到分组实体时，取第一个关系的上级实体
      if (size > 0 && entityName.equals("")) {
         // With no match the first relation's parent entity is used. With an empty relation list
         // entityName stays an empty string and is registered as such.
         DynamicObject relation = entityrelation.get(0);
         entityName = relation.getDynamicObject("ruplevelentity").getString("number");
      }
      GanttGroupDecoratorSingleton.getSingleInstance().registerDecoratorClass(entityName, "kd.pmc.pmts.formplugin.gantt.decorator.GroupDecorator");
   }

   /**
    * Adds nothing beyond the base registration.
    */
   @Override
   public void registerListener(EventObject e) {
      super.registerListener(e);
   }

   /**
    * The base handler runs first, then the item key picks one action; keys not listed are ignored.
    */
   @Override
   public void itemClick(ItemClickEvent evt) {
      super.itemClick(evt);
      switch (evt.getItemKey()) {
         case "selectall":
            setAllTaskSelectStatus(true);
            break;
         case "selectgroup":
            selectOrCancleGroupTask("selectgroup");
            break;
         case "cancelgroup":
            selectOrCancleGroupTask("cancelgroup");
            break;
         case "cancelall":
            setAllTaskSelectStatus(false);
            break;
         // The four push items pass a push type that toPushList maps to a WBS check and a target
         // entity.
         case "todemandlist":
            toPushList("demandpush");
            break;
         case "toproductlist":
            toPushList("productpush");
            break;
         case "toprojectpurchlist":
            toPushList("purchasepush");
            break;
         case "toregisitdoclist":
            toPushList("taskplandocpush");
            break;
         case "tblnew":
            returnToAddPage();
            break;
         case "bar_taskconnect":
            taskConnectOpenWindow();
            break;
         case TO_PRO_OUTSOUR:
            toPushList(TO_PRO_OUTSOUR);
            break;
         case BAR_READMILEPOST:
            readMilepost();
            break;
         case SHOWHIDECROSS:
            setCrossSelectStatus();
            break;
         default:
            break;
      }
   }

   /**
    * 读取里程碑
    */
   private void readMilepost() {
      // Nothing happens unless the list is filtered by a project.
      Object projectObject = GanttUtils.getFilterValue(PROJECTID, getView().getPageId());
      if (projectObject != null) {
         long projectId = Long.parseLong(projectObject.toString());
         // Finds the project's resource plan that is published (pulishstatus "1"), has billstatus
         // "C" and has no version, where a version id of null or 0 both count as none.
         QFilter projectFilter = new QFilter("entry_project.projcet", "=", projectId);
         QFilter pulishstatusFilter = new QFilter("pulishstatus", "=", "1");
         QFilter billstatusFilter = new QFilter("billstatus", "=", "C");
         QFilter vfilter = new QFilter("version.id", "is null", null);
         vfilter.or("version.id", "=", 0);
         projectFilter.and(pulishstatusFilter).and(billstatusFilter).and(vfilter);
         // queryOne returns a single match, so if several plans meet the filter only one is used.
         DynamicObject resourcePlan = QueryServiceHelper.queryOne("pmpd_resourceplan", "id,plantpl", projectFilter.toArray());
         // A plantpl of 0 means the plan refers to no template, which ends with a tip.
         if (resourcePlan != null && resourcePlan.getLong("plantpl") != 0L) {
            long tplId = resourcePlan.getLong("plantpl");
            // If the template was already imported for this project the import is skipped, so
            // milestones are not imported twice.
            boolean existsTask = MileStoneTplHelper.isImport(tplId, projectId);
            if (existsTask){
               this.getView().showTipNotification(ResManager.loadKDString("已读取检修主资源计划引用的计划模板。","GanttListPlugin_56","mmc-fmm-formplugin"));
               return;
            }
            // Imports the template data for this project, then refreshes the list so the new rows
            // show.
            MileStoneTplHelper.importTplDatas(this.getView(),tplId, projectId);
            this.getView().showSuccessNotification(ResManager.loadKDString("读取里程碑成功。","GanttListPlugin_25","mmc-fmm-formplugin"));
            this.getView().invokeOperation("refresh");
         } else {
            this.getView().showTipNotification(ResManager.loadKDString("检修主资源计划未引用计划模板，无法读取计划。","GanttListPlugin_55","mmc-fmm-formplugin"));

         }
      }

   }

   /**
    * 打开任务连线窗口
    */
   public void taskConnectOpenWindow() {
      // Expects "dataList" in the page cache. Every selected row must be a task; the first
      // selected non-task row stops the action.
      List<GanttRowDataModel> ganttRowDataModelList = (List<GanttRowDataModel>) GanttBigObjectCache.get(getView().getPageId(), "dataList");
      int num = 0;
      for (GanttRowDataModel ganttRowDataModel : ganttRowDataModelList) {
         if (ganttRowDataModel.getIsSelect() && !ganttRowDataModel.getEntityFlag().equals("pmts_task")) {
            // 请选择任务进行连线操作。
            getView().showTipNotification(ResManager.loadKDString("请选择任务进行连线操作。", "GanttListPlugin_6", "mmc-pmts-formplugin"));
            return;
         } else if (ganttRowDataModel.getIsSelect() && StringUtils.equals(ganttRowDataModel.getEntityFlag(), "pmts_task")) {
            num++;
            // 选中的任务中没有横道
            if (!isHaveCross(ganttRowDataModel)) {
               // A selected task with no bar in the cached bar list cannot be linked, so the first
               // such task stops the action.
               getView().showTipNotification(ResManager.loadKDString("选中的任务中没有横道，请重新选择。", "GanttListPlugin_7", "mmc-pmts-formplugin"));
               return;
            }
         }
      }
      // 请至少选择两条任务进行连线操作。
      if (num < 2) {
         // Linking needs two or more selected tasks; none or one ends here.
         getView().showTipNotification(ResManager.loadKDString("请至少选择两条任务进行连线操作。", "GanttListPlugin_8", "mmc-pmts-formplugin"));
         return;
      }

      TaskScheduleHelper taskScheduleHelper = new TaskScheduleHelper();

      // 判断样式是否开启横道线，没有开启不允许连线
      String isNotlineViewName = taskScheduleHelper.isLineByGanttView(this.getView().getPageId());
      // isLineByGanttView returns the name of a view scheme where bar lines are off; an empty
      // result means linking may go on.
      if (StringUtils.isNotEmpty(isNotlineViewName)) {
         // 请在方案的横道表设置中开启连线功能
         getView().showTipNotification(String.format(ResManager.loadKDString("请在%s样式方案的横道设置中开启连线功能。", "GanttListPlugin_9", "mmc-pmts-formplugin"),
                 isNotlineViewName));
         return;
      }

      // 打开任务连线选择窗口
      FormShowParameter formShowParameter = PmtsShowFormHelper.createShowForm("pmts_select_relation", OperationStatus.EDIT);
      // The relation picker returns its choice to closedCallBack under "btnok", which then builds
      // the links.
      formShowParameter.setCloseCallBack(new CloseCallBack(this, "btnok"));
      this.getView().showForm(formShowParameter);
   }

   /**
    * 判断任务是否有横道数据
    *
    * @param ganttRowDataModel
    * @return
    */
   private boolean isHaveCross(GanttRowDataModel ganttRowDataModel) {
      // Expects "taskDataList" in the page cache; a bar belongs to the row when its parent object
      // id equals the row's object id.
      @SuppressWarnings("unchecked")
      List<GanttTaskModel> ganttTaskModels = (List<GanttTaskModel>) GanttBigObjectCache.get(getView().getPageId(), "taskDataList");
      int count = 0;
      // Counts all matching bars, so the result is true when the row owns at least one bar.
      for (GanttTaskModel ganttTaskModel : ganttTaskModels) {
         if (ganttTaskModel.getParentObjId().equals(ganttRowDataModel.getObjId())) {
            count++;
         }
      }

      if (count == 0) {
         return false;
      }
      return true;
   }

   /**
    * 转入新增任务界面
    */
   private void returnToAddPage() {
      // A null result means checkIsSelectGroup has already shown the tip, so nothing opens.
      GanttRowDataModel selectData = checkIsSelectGroup();
      if (selectData != null) {
         Map<String, Object> customParams = new HashMap<>();
         // The wbs parameter is only set for a WBS row; an empty model, from no selection, creates
         // the task without a WBS.
         if (StringUtils.equals("pmts_wbs", selectData.getEntityFlag())) {
            customParams.put("wbs", selectData.getObjId());
         }
         // Opens a new task in a main tab; on close with return data, closedCallBack refreshes the
         // list under "close".
         BillShowParameter showParameter = ShowFormUtils.assembleShowBillParam("pmts_task", null, customParams,
                 new CloseCallBack(this, "close"), ShowType.MainNewTabPage);
         showParameter.setStatus(OperationStatus.ADDNEW);
         getView().showForm(showParameter);
      }
   }

   /**
    * 判断是否选中分组
    *
    * @return GanttRowDataModel
    */
   private GanttRowDataModel checkIsSelectGroup() {
      // Returns the single selected non-task row, an empty model when nothing is selected, or null
      // after a tip. Returns null without a tip when "dataList" is missing.
      List<GanttRowDataModel> ganttRowDataModelList =
              (List<GanttRowDataModel>) GanttBigObjectCache.get(getView().getPageId(), "dataList");
      if (ganttRowDataModelList == null) {
         return null;
      }
      int num = 0;
      boolean isTask = false;
      GanttRowDataModel selectData = null;
      // Stops at the first selected task, or as soon as a second selected non-task row is found.
      for (GanttRowDataModel ganttRowDataModel : ganttRowDataModelList) {
         if (ganttRowDataModel.getIsSelect() && ganttRowDataModel.getEntityFlag().equals("pmts_task")) {
            isTask = true;
            break;
         } else if (ganttRowDataModel.getIsSelect() && !ganttRowDataModel.getEntityFlag().equals("pmts_task")) {
            num++;
            if (num == 1) {
               selectData = ganttRowDataModel;
            }
         }
         // Example: a selected project row followed by a selected WBS row gives num 2, so the loop
         // stops and the tip is shown.
         if (num == 2) {
            break;
         }
      }
      /* 请选择一个项目或WBS创建任务。*/
      String errorInfo = ResManager.loadKDString("请选择一个项目或WBS创建任务。", "GanttListPlugin_45", "mmc-fmm-formplugin");
      // Any selected task rules out creating from a group, whatever groups are also selected.
      if (isTask) {
         getView().showTipNotification(errorInfo);
         return null;
      }
      if (num > 1) {
         getView().showTipNotification(errorInfo);
         return null;
      }
      // No selection at all creates the task at project level, shown by an empty row model.
      if (num == 0) {
         /*根据项目创建任务，不需要附带wbs*/
         return new GanttRowDataModel();
      }
      return selectData;
   }

   /**
    * 跳转到各种list
    *
    * @param type
    */
   private void toPushList(String type) {
      // Accepts exactly one selected task and no selected group row found before the loop stops;
      // expects "dataList" in the page cache.
      List<GanttRowDataModel> ganttRowDataModelList =
              (List<GanttRowDataModel>) GanttBigObjectCache.get(getView().getPageId(), "dataList");
      boolean isGroup = false;
      int num = 0;
      GanttRowDataModel selectData = null;
      // The loop stops on the first selected non-task row or on the second selected task; both end
      // with the same tip.
      for (GanttRowDataModel ganttRowDataModel : ganttRowDataModelList) {
         if (ganttRowDataModel.getIsSelect() && ganttRowDataModel.getEntityFlag().equals("pmts_task")) {
            num++;
            if (num == 1) {
               selectData = ganttRowDataModel;
            }
         } else if (ganttRowDataModel.getIsSelect() && !ganttRowDataModel.getEntityFlag().equals("pmts_task")) {
            isGroup = true;
            break;
         }
         if (num == 2) {
            break;
         }
      }

      // A selected group row found before the loop stops is refused even when one task is also
      // selected.
      if (isGroup) {
         // 请选择一条任务信息进行操作。
         getView().showTipNotification(ResManager.loadKDString("请选择一条任务信息进行操作。", "GanttListPlugin_11", "mmc-pmts-formplugin"));
      } else if (num <= 1 && num != 0) {
         // The branch above only passes num equal to 1, so selectData is set; its object id must
         // parse as a long.
         Long id = Long.parseLong(selectData.getObjId());
         DynamicObject dataEntity = BusinessDataServiceHelper.loadSingle(id, "pmts_task");
         // A non-zero initid replaces the task id as the push source row, while the checks below
         // still read the loaded task.
         long initid = dataEntity.getLong("initid");
         if (initid != 0L) {
            id = initid;
         }
         // Pushing needs the task's WBS, whose flags decide which lists are allowed.
         DynamicObject wbs = dataEntity.getDynamicObject("wbs");
         if (wbs == null) {
            /*当前任务不支持关联生成，请维护WBS信息。*/
            getView().showTipNotification(ResManager.loadKDString("当前任务不支持关联生成，请维护WBS信息。", "GanttListPlugin_23", "mmc-pmts-formplugin"));
            return;
         }
         // Each push type needs one WBS flag: productpush needs checkproduct, demandpush
         // checkoutsource, purchasepush checkpurchase, taskplandocpush checkregister, and
         // toprooutsour checkoutsour.
         if (StringUtils.equals("productpush", type)) {
            if (!wbs.getBoolean("checkproduct")) {
               // WBS未启用生产清单，不能下推项目生产清单。
               getView().showTipNotification(ResManager.loadKDString("WBS未启用生产清单，不能下推项目生产清单。", "GanttListPlugin_12",
                       "mmc-pmts-formplugin"));
               return;
            }
         } else if (StringUtils.equals("demandpush", type)) {
            if (!wbs.getBoolean("checkoutsource")) {
               // WBS未启用项目需求清单，不能下推项目需求清单。
               getView().showTipNotification(ResManager.loadKDString("WBS未启用项目需求清单，不能下推项目需求清单。", "GanttListPlugin_13",
                       "mmc-pmts-formplugin"));
               return;
            }
         } else if (StringUtils.equals("purchasepush", type)) {
            if (!wbs.getBoolean("checkpurchase")) {
               // WBS未启用采购物料清单，不能下推项目采购清单。
               getView().showTipNotification(ResManager.loadKDString("WBS未启用采购物料清单，不能下推项目采购清单。", "GanttListPlugin_14",
                       "mmc-pmts-formplugin"));
               return;
            }
         } else if (StringUtils.equals("taskplandocpush", type)) {
            if (!wbs.getBoolean("checkregister")) {
               // 当前WBS未启用任务计划文档，无法关联生成任务计划文档。
               getView().showTipNotification(ResManager.loadKDString("当前WBS未启用任务计划文档，无法关联生成任务计划文档。", "GanttListPlugin_15",
                       "mmc-pmts-formplugin"));
               return;
            }
         } else if (StringUtils.equals(TO_PRO_OUTSOUR, type)) {
            if (!wbs.getBoolean("checkoutsour")) {
               // 当前WBS未启用项目委外清单，无法关联生成项目委外清单。
               getView().showTipNotification(ResManager.loadKDString("当前WBS未启用项目委外清单，无法关联生成项目委外清单。", "GanttListPlugin_50",
                       "mmc-pmts-formplugin"));
               return;
            }
         }
         // 审核后的任务才能下推
         if (!StringUtils.equals(dataEntity.getString("status"), "C")) {
            // 审核后的任务才能下推%s。
            String message = String.format(ResManager.loadKDString("审核后的任务才能下推%s。", "GanttListPlugin_16", "mmc-pmts-formplugin"),
                    ProjectListeEnum.fromVal(type).getName());
            // Only a task whose status is "C" may be pushed; the message names the list through
            // ProjectListeEnum for this type.
            getView().showTipNotification(message);
            return;
         }
         // The push carries one selected row keyed by the resolved id, which is initid when set.
         ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
         ListSelectedRow row = new ListSelectedRow();
         row.setPrimaryKeyValue(id);
         selectedRows.add(row);
         String targetEntity = "";
         // Maps the push type to the target entity; any other type leaves the target empty.
         switch (type) {
            case "demandpush":
               targetEntity = "pmts_demand_list";
               break;
            case "productpush":
               targetEntity = "pmts_production_list";
               break;
            case "purchasepush":
               targetEntity = "pmts_projectpurchlist";
               break;
            case "taskplandocpush":
               targetEntity = "pmts_regisitdoclist";
               break;
            case TO_PRO_OUTSOUR:
               targetEntity = "pmts_projectoutsour";
               break;
            default:
               break;
         }
         // The parameter is built for pmts_task to the chosen target, given the single row, and
         // opened in the push dialog.
         ConvertOpParameter parameter =
                 buildParameter("pmts_task", targetEntity);
         parameter.setSelectedRows(selectedRows);
         showPushForm(parameter);
      } else {
         // 请选择一条任务信息进行操作。
         getView().showTipNotification(ResManager.loadKDString("请选择一条任务信息进行操作。", "GanttListPlugin_11", "mmc-pmts-formplugin"));
      }
   }

   /**
    * 构建下推参数
    *
    * @param sourceEntity 源实体
    * @param targetEntity 目标实体
    * @return ConvertOpParameter
    */
   protected ConvertOpParameter buildParameter(String sourceEntity, String targetEntity) {
      // 构建转换参数
      ConvertOpParameter opParameter = new ConvertOpParameter();
      // 设置操作类型
      opParameter.setOpType(ConvertOpType.Push);
      // 设置来源单据
      opParameter.setEntityNumber(sourceEntity);
      // 构建转换目标
      ConvertBill targetBill = new ConvertBill();
      // The bills come from loadTargetBills, so the list holds at most one bill, the target with
      // enabled rules, or is empty.
      opParameter.getBills().addAll(loadTargetBills(sourceEntity, targetEntity));
      // 设置目标单名称
      targetBill.setEntityName(ResManager.loadKDString("任务与进度计划", "GanttListPlugin_60", "mmc-pmts-formplugin"));
      // The application id and default source and target bills are set so the push dialog opens on
      // this pair.
      opParameter.setAppId("pmts");
      // 设置缺省来源单
      opParameter.setDefSourceBill(sourceEntity);
      opParameter.setDefTargetBill(targetEntity);
      // Both flags are turned off here as the dialog's settings; the base parameter is otherwise
      // left as created.
      opParameter.setHasRight(false);
      opParameter.setMustSelectRule(false);
      return opParameter;
   }

   /**
    * Keeps the first push target whose entity number equals targetEntity and that has at least one
    * enabled rule, with those rules added to it; returns an empty list otherwise.
    */
   private List<ConvertBill> loadTargetBills(String sourceEntity, String targetEntity) {
      // 下推目标单列表
      List<ConvertBill> list = new ArrayList<>(4);
      // 根据转入单加载目标单
      List<ConvertBill> bills = ConvertMetaServiceHelper.loadConvertBills(sourceEntity, ConvertOpType.Push);
      // Bills for other targets are skipped; a matching bill without enabled rules is also passed
      // over and the search goes on.
      for (ConvertBill bill : bills) {
         if (!StringUtils.equals(bill.getEntityNumber(), targetEntity)) {
            // 单据转换规则过滤
            continue;
         }
         // The rules are built by filterRules for this bill's target.
         List<ConvertOpRule> opRules = filterRules(bill);
         if (!opRules.isEmpty()) {
            // 加入可用转换规则
            bill.getRules().addAll(opRules);
            list.add(bill);
            break;
         }
      }
      return list;
   }

   /**
    * 下推转换时过滤出启用的转换规则
    *
    * @param bill
    * @return
    */
   private List<ConvertOpRule> filterRules(ConvertBill bill) {
      // 下推目标单规则列表
      List<ConvertOpRule> opRules = new ArrayList<>(4);
      // 根据转入单+转出单加载可用转换规则
      List<ConvertRuleElement> rules = loadRules("pmts_task", bill.getEntityNumber());
      // The rule source is always pmts_task, whatever source entity the caller passed to
      // buildParameter. No rules gives an empty list.
      if (rules.isEmpty()) {
         return opRules;
      }
      // 生成转换规则对象
      for (ConvertRuleElement rule : rules) {
         if (!rule.isEnabled()) {
            continue;
         }
         // Each enabled rule becomes an op rule with its id and name text, and its visibility is
         // copied.
         ConvertOpRule opRule = new ConvertOpRule(rule.getId(), rule.getName().toString());
         opRule.setVisibled(rule.isVisibled());
         opRules.add(opRule);
      }
      return opRules;
   }

   /**
    * 根据转入单+转出单加载可用转换规则
    *
    * @param sourceEntityNumber
    * @param targetEntityNumber
    * @return
    */
   private List<ConvertRuleElement> loadRules(String sourceEntityNumber, String targetEntityNumber) {
      // 加载转换规则
      List<ConvertRuleElement> rules = ConvertRuleCache.loadRules(sourceEntityNumber, targetEntityNumber);
      // Keeps only the enabled rules from the cached rule set for the source and target pair.
      List<ConvertRuleElement> enableRules = new ArrayList<>();
      for (ConvertRuleElement rule : rules) {
         if (rule.isEnabled()) {
            enableRules.add(rule);
         }
      }
      return enableRules;
   }

   /**
    * 打开下推窗口
    *
    * @param opParameter
    */
   private void showPushForm(ConvertOpParameter opParameter) {
      // The parameter is sent as JSON in the "opparam" custom parameter of the botp_convertop
      // form, opened as a modal dialog.
      String opParameterJson = SerializationUtils.toJsonString(opParameter);
      FormShowParameter showParameter = new FormShowParameter();
      showParameter.setFormId("botp_convertop");
      showParameter.getCustomParams().put("opparam", opParameterJson);
      showParameter.getOpenStyle().setShowType(ShowType.Modal);
      /*下推*/
      showParameter.setCaption(ResManager.loadKDString("下推", "GanttListPlugin_61", "mmc-pmts-formplugin"));
      getView().showForm(showParameter);
   }

   /**
    * 批量任务全选
    *
    * @param isSelect
    */
   private void setAllTaskSelectStatus(boolean isSelect) {
      // Does nothing if the page has no cached "dataList".
      List<GanttRowDataModel> ganttRowDataModelList =
              (List<GanttRowDataModel>) GanttBigObjectCache.get(getView().getPageId(), "dataList");

      if (ganttRowDataModelList == null) {
         return;
      }
      // Only task rows change; project and WBS rows keep their own select state.
      for (GanttRowDataModel ganttRowDataModel : ganttRowDataModelList) {
         if (StringUtils.equals(ganttRowDataModel.getEntityFlag(), "pmts_task")) {
            ganttRowDataModel.setIsSelect(isSelect);
         }
      }
      // Writes the updated rows back to the page cache so later actions see the new selection.
      GanttCacheUtils.cacheBigObject(this.getView().getPageId(), "dataList", ganttRowDataModelList);
      // 页面的选中数据列表
      ganttRowDataModelList =
              ganttRowDataModelList.stream().filter(ganttRowDataModel -> ganttRowDataModel.getIsSelect()).collect(Collectors.toList());
      // Passes every row still selected, including any selected group rows, to the Gantt control.
      returnData(ganttRowDataModelList);
   }

   /**
    * 切换选中任务横道线的显示/隐藏
    */
   private void setCrossSelectStatus() {
      // Does nothing if the page has no cached "dataList".
      List<GanttRowDataModel> ganttRowDataModelList =
              (List<GanttRowDataModel>) GanttBigObjectCache.get(getView().getPageId(), "dataList");
      if (ganttRowDataModelList == null) {
         return;
      }
      // Takes the object ids of the selected task rows; each must parse as a long.
      List<Long> idlist = ganttRowDataModelList.stream().filter(
              ganttRowDataModel -> StringUtils.equals(ganttRowDataModel.getEntityFlag(), "pmts_task") && ganttRowDataModel.getIsSelect()).map(x -> Long.parseLong(x.getObjId())).collect(Collectors.toList());
      if (CollectionUtils.isEmpty(idlist)) {
         /*请选择任务进行显示/隐藏操作。*/
         getView().showTipNotification(ResManager.loadKDString("请选择任务进行显示/隐藏操作。", "GanttListPlugin_59", "mmc-fmm-formplugin"));
         return;
      }
      QFilter filter = new QFilter("id", "in", idlist);
      // Only id, number and ishide are loaded, since only ishide is changed and number is logged.
      DynamicObject[] tasks = BusinessDataServiceHelper.load("pmts_task", "id,number,ishide", filter.toArray());
      for (DynamicObject task : tasks) {
         // Each task is flipped on its own, so a mixed selection swaps: a hidden task A and a
         // shown task B become shown A and hidden B.
         task.set("ishide", !task.getBoolean("ishide"));
         String message = task.getBoolean("ishide") ? "hide" : "show";
         String info = task.getString("number").concat(":").concat(message);
         logger.info(info);
      }
      // All changed tasks are saved in one call before the Gantt is refreshed.
      SaveServiceHelper.save(tasks);
      GanttUtils.ganttRefresh(this.getView());
   }

   /**
    * 选中/取消分组下的数据
    *
    * @param actionId
    */
   private void selectOrCancleGroupTask(String actionId) {
      // 根据项目选择wbs
      ListShowParameter listShowParameter =
              ShowFormHelper.createShowListForm("pmts_wbs", true, 0, true);
      // Expects the page cache to hold a numeric "verifyOrg"; it is read before the project check.
      Long verifyOrg = Long.parseLong(this.getPageCache().get("verifyOrg"));
      Object projectObject = GanttUtils.getFilterValue(PROJECTID, this.getView().getPageId());
      // Without a project filter value no picker opens.
      if (projectObject != null) {
         Long projectNumId = Long.parseLong(projectObject.toString());
         QFilter projectnumFilter = new QFilter(PROJECTID, "=", projectNumId);
         listShowParameter.getListFilterParameter().setFilter(projectnumFilter);
         listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
         // The action id comes back to closedCallBack, which selects or clears the chosen WBS
         // rows' tasks.
         listShowParameter.setCloseCallBack(new CloseCallBack(this, actionId));
         // The organisation and project ids are passed as custom parameters to the WBS picker.
         Map<String, Object> params = new HashMap<>(8);
         params.put("createorg", verifyOrg);
         params.put("projectid", projectNumId);
         listShowParameter.setCustomParams(params);
         this.getView().showForm(listShowParameter);
      }
   }

   /**
    * Sends the given rows to the Gantt control as its selected area and caches their object ids.
    */
   private void returnData(List<GanttRowDataModel> ganttRowDataModelList) {
      List<String> list = new ArrayList<>(ganttRowDataModelList.size());
      for (GanttRowDataModel ganttRowDataModel : ganttRowDataModelList) {
         list.add(ganttRowDataModel.getId());
      }
      // The control receives row ids from getId, while the cache keeps object ids from getObjId.
      Map<String, Object> reResult = GanttUtils.getReResult("gtRefreshSelectNodesArea");
      reResult.put("success", true);
      reResult.put("ganttType", "pageData");
      reResult.put("selectedArr", list);
      // Only selected rows' object ids are cached under "selectDataListId".
      List<String> selectIds = ganttRowDataModelList.stream().filter(ganttRowDataModel -> ganttRowDataModel.getIsSelect()).map(ganttRowDataModel -> ganttRowDataModel.getObjId()).collect(Collectors.toList());
      GanttCacheUtils.cacheBigObject(this.getPageCache().getPageId(), "selectDataListId", selectIds);
      // 重新返回值
      CustomControl custCtl = getView().getControl("ganttctl");
      // setData on the "ganttctl" control sends the result map to the page.
      custCtl.setData(reResult);
   }

   /**
    * Applies the same caption and defaults to both common and scheme filter columns.
    */
   @Override
   public void filterContainerInit(FilterContainerInitArgs args){
      final ListShowParameter param =  (ListShowParameter) this.getView().getFormShowParameter();
      List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
      List<FilterColumn> schemeFilterColumns = args.getSchemeFilterColumns();
      setColumn(commonFilterColumns,param);
      setColumn(schemeFilterColumns,param);
   }

   /**
    * Reads the profession and project ids passed in the list's custom parameters, cast to Long.
    */
   private void setColumn (List<FilterColumn> filterColumns , ListShowParameter param) {
      Long profession = (Long) param.getCustomParam("profession");
      Long project = (Long) param.getCustomParam("project");
      for (FilterColumn column : filterColumns) {
         // The trade name column always gets the "行业" caption, and the profession id as its
         // default when given.
         if(column.getFieldName().equals("trade.name")){
            column.setCaption(new LocaleString(ResManager.loadKDString("行业","GanttListPlugin_22","mmc-fmm-formplugin")));
            if(StringUtils.isNotBlank(profession)){
               column.setDefaultValue(String.valueOf(profession));
            }
         }
         // The project name column defaults to the project id as text when one was passed.
         if(column.getFieldName().equals("projectnum.name")){
            if(StringUtils.isNotBlank(project)){
               column.setDefaultValue(String.valueOf(project));
            }
         }
      }
   }

   /**
    * Clears two page-cache entries each time the list filter is set.
    */
   @Override
   public void setFilter(SetFilterEvent e) {
      this.getPageCache().remove("isfirstGroup");
      this.getPageCache().remove("firday");
   }

   @Override
   public void closedCallBack(ClosedCallBackEvent evt) {
      super.closedCallBack(evt);
      // A form closed without return data triggers nothing, whatever its action id.
      if (evt.getReturnData() == null) {
         return;
      }
      // Group pickers select or clear tasks, "close" from the new task form refreshes the list,
      // and "btnok" from the relation picker links the bars with the chosen relation type,
      // notifies and refreshes the Gantt.
      if (StringUtils.equals(evt.getActionId(), "selectgroup")) {
         getNeedSelectNodesData(true, evt);
      } else if (StringUtils.equals(evt.getActionId(), "cancelgroup")) {
         getNeedSelectNodesData(false, evt);
      } else if (StringUtils.equals(evt.getActionId(), "close") && null != evt.getReturnData()) {
         // 刷新数据
         getView().invokeOperation("refresh");
      } else if (StringUtils.equals(evt.getActionId(), "btnok") && null != evt.getReturnData()) {
         // 任务连线回调
         // 获取选择的连接类型
         String value = (String) evt.getReturnData();
         // 调用生成连线方法
         this.taskConnect(value, this.getPageCache().getPageId());
         // The success notice and Gantt refresh follow the link step without checking its outcome.
         getView().showSuccessNotification(ResManager.loadKDString("横道连接成功", "GanttListPlugin_17", "mmc-pmts-formplugin"));
         GanttUtils.ganttRefresh(getView());
      }
   }

   /**
    * Expects "ganttLinkTaskModels" in the page's big-object cache.
    */
   private void taskConnect(String value, String pageId) {
      List<GanttLinkTaskModel> ganttLinkTaskModels = (List<GanttLinkTaskModel>) GanttBigObjectCache.get(pageId,
              "ganttLinkTaskModels");
      // The returned value is turned into start and end line position types read by key.
      Map<String, String> relations = GanttUtils.convertRelationsToString(value);
      // The link command is taken as the shared singleton instance for its class.
      CrosslineCommand crosslineCommand = (CrosslineCommand) TypesContainer.getOrRegisterSingletonInstance("kd.pmc.pmts.formplugin.gantt.command.CrosslineCommand");
      // Every cached link gets the same two position types before crossLine builds it from the
      // cached data source.
      for (GanttLinkTaskModel ganttLinkTaskModel : ganttLinkTaskModels) {
         ganttLinkTaskModel.setStartLinePosType(relations.get("startLinePosType"));
         ganttLinkTaskModel.setEndLinePosType(relations.get("endLinePosType"));
         crosslineCommand.crossLine(ganttLinkTaskModel, TaskScheduleHelper.getDataSourceIntoCache(), pageId);
      }
   }

   /**
    * 获取执行回调需选中的节点数据
    *
    * @param isSelect
    * @param evt
    */
   private void getNeedSelectNodesData(boolean isSelect, ClosedCallBackEvent evt) {
      // 批量选中/取消分组下的任务,并刷新甘特图选中区域
      ListSelectedRowCollection rowCollection = (ListSelectedRowCollection) evt.getReturnData();
      // The return data is the set of WBS rows picked in the list; expects "dataList" in the page
      // cache.
      List<GanttRowDataModel> ganttRowDataModelList =
              (List<GanttRowDataModel>) GanttBigObjectCache.get(getView().getPageId(), "dataList");
      // For each picked id, every WBS row with that object id has its child tasks set to the new
      // state.
      for (ListSelectedRow selectedRow : rowCollection) {
         String pkvalue = String.valueOf(selectedRow.getPrimaryKeyValue());
         for (GanttRowDataModel ganttRowDataModel : ganttRowDataModelList) {
            String id = ganttRowDataModel.getObjId();
            if (StringUtils.equals(ganttRowDataModel.getEntityFlag(), "pmts_wbs") && StringUtils.equals(pkvalue, id)) {
               setChildTaskSelectStatus(ganttRowDataModel.getChildNodes(), ganttRowDataModelList, isSelect);
            }
         }
      }
      // The full row list is written back first, then the selected rows are cached under
      // "selectDataList" and sent to the control.
      GanttBigObjectCache.put(getView().getPageId(), "dataList", ganttRowDataModelList);
      // 页面的选中数据列表
      ganttRowDataModelList = ganttRowDataModelList.stream().filter(ganttRowDataModel -> ganttRowDataModel.getIsSelect()).collect(Collectors.toList());
      GanttBigObjectCache.put(getView().getPageId(), "selectDataList", ganttRowDataModelList);
      returnData(ganttRowDataModelList);
   }

   private void setChildTaskSelectStatus(List<GanttRowDataModel> childNodes, List<GanttRowDataModel> ganttRowDataModelList, boolean isSelect) {
      // Only direct children that are tasks change; tasks under a child WBS are not reached.
      List<GanttRowDataModel> childTasks =
              childNodes.stream().filter(ganttRowDataModel -> StringUtils.equals(ganttRowDataModel.getEntityFlag(), "pmts_task")).collect(Collectors.toList());
      for (GanttRowDataModel childNode : childTasks) {
         for (GanttRowDataModel ganttRowDataModel : ganttRowDataModelList) {
            // Both the flat list row and the child node get the flag, so the state holds whether
            // or not they are the same object.
            if (StringUtils.equals(childNode.getObjId(), ganttRowDataModel.getObjId())) {
               ganttRowDataModel.setIsSelect(isSelect);
               childNode.setIsSelect(isSelect);
            }
         }
      }
   }
}
