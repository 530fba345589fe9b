/*
 * Opens bind-order dialogs from a project gantt task view and refreshes both the gantt and a
 * linked work-order page once a dialog returns data. Each registered button opens a modal dialog
 * through click. The dialog gets a "type" plus the selected task ids, the selected order entry
 * ids, or both. Its close callback uses the button key as the action id, so closedCallBack can
 * tell which operation finished. Selected tasks come from the gantt rows cached for this page, and
 * selected orders come from a remote service keyed by the "orderPageId" page cache entry. The
 * "selectTask", "collecttype" and "createOrg" page cache entries carry state between the dialog
 * calls and the refresh.
 */
package kd.pmc.pmts.formplugin.gantt;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.ganttmodel.build.impl.GanttModelTaskViewDataBuild;
import kd.bd.mpdm.common.gantt.util.GanttBigObjectCache;
import kd.bd.mpdm.common.gantt.util.GanttCacheUtils;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.pmc.pmts.common.util.BindOrderUtils;
import kd.pmc.pmts.common.util.SaveStandardTaskUtils;

/**
 * 甘特图绑定工单插件
 */
public class TaskBindOrderPlugin extends AbstractListPlugin {
	/**
	 * Button keys double as CloseCallBack action ids, so closedCallBack compares the returned
	 * action id against these same constants.
	 */
	private static final String BTN_ADD = "btnaddbind";
	private static final String BTN_REPLACE = "btnreplacebind";
	private static final String BTN_DELETE = "btndeletebind";
	private static final String BTN_AUTO = "btnautobind";
	private static final String BTN_COLLECT = "btncollect";
	private static final String BTN_SPLIT = "btnsplit";
	private static final String BTN_GROUP = "btngroup";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Only these seven keys reach click; a button that is not registered here never triggers a
		// dialog.
		this.addClickListeners(BTN_ADD, BTN_REPLACE, BTN_DELETE, BTN_AUTO, BTN_COLLECT, BTN_SPLIT, BTN_GROUP);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		// The event source is cast to Control and its key picks the dialog; keys not matched by
		// any branch are ignored.
		Control c = (Control) evt.getSource();
		String key = c.getKey();
		if (StringUtils.equals(BTN_ADD, key)) {
			this.showAddBindForm();
		} else if (StringUtils.equals(BTN_REPLACE, key)) {
			this.showReplaceBindForm();
		} else if (StringUtils.equals(BTN_DELETE, key)) {
			this.showDeleteBindForm();
		} else if (StringUtils.equals(BTN_AUTO, key)) {
			this.showAutoBindForm();
		} else if (StringUtils.equals(BTN_COLLECT, key)) {
			this.showCollectTypeForm();
		} else if (StringUtils.equals(BTN_SPLIT, key)) {
			this.showSplitForm();
		} else if (StringUtils.equals(BTN_GROUP, key)) {
			this.showGroupForm();
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent event) {
		super.closedCallBack(event);
		String actionId = event.getActionId();
		Object returnData = event.getReturnData();
		// A dialog that closes without return data triggers no notification and no refresh for any
		// action id, including the collect-type chooser.
		if (returnData == null) {
			return;
		}
		if (StringUtils.equals(BTN_ADD, actionId)) {
			this.refreshViewDatas(ResManager.loadKDString("新增绑卡成功。", "TaskBindOrderPlugin_4", "mmc-fmm-formplugin", new Object[0]));
		} else if (StringUtils.equals(BTN_REPLACE, actionId)) {
			this.refreshViewDatas(ResManager.loadKDString("替换绑卡成功。", "TaskBindOrderPlugin_5", "mmc-fmm-formplugin", new Object[0]));
		} else if (StringUtils.equals(BTN_DELETE, actionId)) {
			this.refreshViewDatas(ResManager.loadKDString("删除绑卡成功。", "TaskBindOrderPlugin_6", "mmc-fmm-formplugin", new Object[0]));
		} else if (StringUtils.equals(BTN_AUTO, actionId)) {
			this.refreshViewDatas(ResManager.loadKDString("自动绑卡成功。", "TaskBindOrderPlugin_7", "mmc-fmm-formplugin", new Object[0]));
		} else if (StringUtils.equals(BTN_COLLECT, actionId)) {
			this.refreshViewDatas(ResManager.loadKDString("归集绑卡成功。", "TaskBindOrderPlugin_8", "mmc-fmm-formplugin", new Object[0]));
		} else if (StringUtils.equals(BTN_SPLIT, actionId)) {
		    // Split clears the cached selection to an empty JSON list, so reSelectDatas takes its
		    // empty branch and runs a plain "refresh" instead of re-marking the old task.
		    this.getPageCache().put("selectTask", SerializationUtils.toJsonString(new ArrayList<String>()));
			this.refreshViewDatas(ResManager.loadKDString("拆分绑卡成功。", "TaskBindOrderPlugin_9", "mmc-fmm-formplugin", new Object[0]));
		} else if (StringUtils.equals(BTN_GROUP, actionId)) {
		    // Group clears the cached selection the same way, because the combined tasks are not
		    // expected to keep their previous row ids.
		    this.getPageCache().put("selectTask", SerializationUtils.toJsonString(new ArrayList<String>()));
			this.refreshViewDatas(ResManager.loadKDString("组合绑卡成功。", "TaskBindOrderPlugin_10", "mmc-fmm-formplugin", new Object[0]));
		} else if (StringUtils.equals("collecttype", actionId)) {
			this.getPageCache().put("collecttype", (String) returnData);
			this.showCollectForm();
		}
	}

	/**
	 * 绑卡操作后重新选中之前勾选的任务，并刷新工单列表数据
	 */
	protected void refreshViewDatas(String msg) {
		// A null or empty message skips the notification, but the gantt and order page are still
		// refreshed.
		if (StringUtils.isNotEmpty(msg)) {
			this.getView().showSuccessNotification(msg);
		}
		// The gantt is rebuilt first, using the "selectTask" list written by the last
		// getSelectTask call or cleared in closedCallBack.
		this.reSelectDatas();
		// The order page id is sent to the remote service, and the list of actions it returns is
		// forwarded to the client as "sendDynamicFormAction" for that page so it reloads.
		String pageid = this.getView().getPageCache().get("orderPageId");
		Map<Object, Object> bfParam = new HashMap<>(16);
		bfParam.put("pageId", pageid);
		if (bfParam.size() > 0) {
			try {
				List<Object> result = (List<Object>) DispatchServiceHelper.invokeBizService("mmc", "sfc", "MroManufPmcTechQueryService", "refreshMroManuPMCfTechData", new Object[]{bfParam});
				// A null result counts as a failure; it is thrown inside the try, so the catch
				// below wraps it together with the service name.
				if (result == null) {
					throw new KDBizException("return data is null");
				}
				Map<String, Object> arg = new HashMap<>();
				arg.put("pageId", pageid);
				arg.put("actions", result);
				((ListView) this.getView()).getClientProxy().addAction("sendDynamicFormAction", arg);
			} catch (Exception ex) {
				// Every exception is rewrapped into one KDBizException whose text names the failed
				// service method. If the cause has no message, toString is used instead, so the
				// text is never "null".
				throw new KDBizException(new ErrorCode("ProtransferBillUnBackFlushOp", String.format(ResManager.loadKDString("调用工序计划刷新方法接口[MroManufPmcTechQueryService->refreshMroManuPMCfTechData]失败:%1$s", "ProtransferBillUnBackFlushOp_2", "mmc-sfc-opplugin", new Object[0]), ex.getMessage() != null ? ex.getMessage() : ex.toString())), new Object[]{ex});
			}
		}
	}

	/**
	 * 新增绑定工单弹屏 条件存在任务 和 不存在
	 */
	protected void showAddBindForm() {
		// The dialog type depends on the task selection: with tasks it is "add_task", with none it
		// is "add_notask". Orders are still required.
		FormShowParameter formShowParameter = this.createFormShowParameter();
		// getSelectTask runs before the order check, so "selectTask" in the page cache is
		// overwritten even if the method then returns early.
		List<String> selectTask = this.getSelectTask();
		String type = "add_task";
		if (selectTask.isEmpty()) {
		    type = "add_notask";
		}
		formShowParameter.setCloseCallBack(new CloseCallBack(this, BTN_ADD));
		formShowParameter.setCustomParam("task", selectTask);
		formShowParameter.setCustomParam("type", type);
		formShowParameter.setCustomParam("project", BindOrderUtils.getProjectId(getView()));
		formShowParameter.setCustomParam("createOrg", this.getPageCache().get("createOrg"));
		formShowParameter.setCustomParam("planType", BindOrderUtils.getPlanTypeId(this.getView()));
		Set<Long> selectOrder = this.getSelectOrder();
		// An empty order selection stops here with a tip, after the parameters are built and
		// before the dialog opens.
		if (selectOrder.isEmpty()) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择工单数据。", "TaskBindOrderPlugin_0", "mmc-fmm-formplugin", new Object[0]));
			return;
		}
		formShowParameter.setCustomParam("order", selectOrder);
		this.getView().showForm(formShowParameter);
	}

	/**
	 * 替换绑定
	 */
	protected void showReplaceBindForm() {
		FormShowParameter formShowParameter = this.createFormShowParameter();
		formShowParameter.setCloseCallBack(new CloseCallBack(this, BTN_REPLACE));
		formShowParameter.setCustomParam("type", "replace");
		formShowParameter.setCustomParam("project", BindOrderUtils.getProjectId(getView()));
		formShowParameter.setCustomParam("createOrg", this.getPageCache().get("createOrg"));
		List<String> selectTask = this.getSelectTask();
		Set<Long> selectOrder = this.getSelectOrder();
		// Checks run in a fixed order: orders first, then at least one task, then exactly one
		// task. For example, one order with two tasks gets the third tip.
		if (selectOrder.isEmpty()) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择工单数据。", "TaskBindOrderPlugin_0", "mmc-fmm-formplugin", new Object[0]));
			return;
		} else if (selectTask.isEmpty()) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择任务数据。", "TaskBindOrderPlugin_1", "mmc-fmm-formplugin", new Object[0]));
			return;
		} else if (selectTask.size() > 1) {
			this.getView().showTipNotification(ResManager.loadKDString("替换绑卡时只能选择一条任务数据。", "TaskBindOrderPlugin_2", "mmc-fmm-formplugin", new Object[0]));
			return;
		}
		formShowParameter.setCustomParam("task", selectTask);
		formShowParameter.setCustomParam("order", selectOrder);
		this.getView().showForm(formShowParameter);
	}

	/**
	 * 删除绑定弹屏
	 */
	protected void showDeleteBindForm() {
		FormShowParameter formShowParameter = this.createFormShowParameter();
		formShowParameter.setCloseCallBack(new CloseCallBack(this, BTN_DELETE));
		formShowParameter.setCustomParam("type", "delete");
		formShowParameter.setCustomParam("project", BindOrderUtils.getProjectId(getView()));
		formShowParameter.setCustomParam("createOrg", this.getPageCache().get("createOrg"));
		List<String> selectTask = this.getSelectTask();
		// Delete needs only the selected tasks; no orders are passed to the dialog.
		if (selectTask.isEmpty()) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择任务数据。", "TaskBindOrderPlugin_1", "mmc-fmm-formplugin", new Object[0]));
			return;
		}
		formShowParameter.setCustomParam("task", selectTask);
		this.getView().showForm(formShowParameter);
	}

	/**
	 * 自动绑定
	 */
	protected void showAutoBindForm() {
		// Auto binding ignores both selections and offers every unbound entry of the project.
		long projectId = BindOrderUtils.getProjectId(getView());
		FormShowParameter formShowParameter = this.createFormShowParameter();
		formShowParameter.setCloseCallBack(new CloseCallBack(this, BTN_AUTO));
		formShowParameter.setCustomParam("type", "auto");
		formShowParameter.setCustomParam("project", projectId);
		formShowParameter.setCustomParam("createOrg", this.getPageCache().get("createOrg"));
		formShowParameter.setCustomParam("planType", BindOrderUtils.getPlanTypeId(this.getView()));
		// The null second argument is the collect type, so the unbound entries are not filtered by
		// type here.
		Set<Long> unBindOrders = BindOrderUtils.getUnBindEntryIds(projectId, null);
		formShowParameter.setCustomParam("order", unBindOrders);
		this.getView().showForm(formShowParameter);
	}

	/**
	 * 归集绑卡选择归集类型
	 */
	public void showCollectTypeForm() {
		// Unlike the other dialogs, this chooser uses its own form id and not
		// createFormShowParameter. Its callback id "collecttype" leads to showCollectForm in
		// closedCallBack.
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId("fmm_collection_type");
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		formShowParameter.setCloseCallBack(new CloseCallBack(this, "collecttype"));
		this.getView().showForm(formShowParameter);
	}

	/**
	 * 归集绑卡弹屏
	 */
	public void showCollectForm() {
		long projectId = BindOrderUtils.getProjectId(getView());
		FormShowParameter formShowParameter = this.createFormShowParameter();
		formShowParameter.setCloseCallBack(new CloseCallBack(this, BTN_COLLECT));
		formShowParameter.setCustomParam("type", "collect");
		formShowParameter.setCustomParam("project", projectId);
		formShowParameter.setCustomParam("createOrg", this.getPageCache().get("createOrg"));
		formShowParameter.setCustomParam("planType", BindOrderUtils.getPlanTypeId(this.getView()));
		formShowParameter.setCustomParam("collecttype", this.getPageCache().get("collecttype"));
		// The collect type cached by closedCallBack both filters the unbound entries and is passed
		// on to the dialog.
		Set<Long> unBindOrders = BindOrderUtils.getUnBindEntryIds(projectId, this.getPageCache().get("collecttype"));
		formShowParameter.setCustomParam("order", unBindOrders);
		this.getView().showForm(formShowParameter);
	}

	/**
	 * 拆分弹屏
	 */
	public void showSplitForm() {
		long projectId = BindOrderUtils.getProjectId(getView());
		List<String> selectTask = this.getSelectTask();
		FormShowParameter formShowParameter = this.createFormShowParameter();
		formShowParameter.setCloseCallBack(new CloseCallBack(this, BTN_SPLIT));
		formShowParameter.setCustomParam("type", "split");
		formShowParameter.setCustomParam("project", projectId);
		formShowParameter.setCustomParam("task", selectTask);
		formShowParameter.setCustomParam("createOrg", this.getPageCache().get("createOrg"));
		formShowParameter.setCustomParam("planType", BindOrderUtils.getPlanTypeId(this.getView()));
		// Parameters are filled before validation; an early return simply drops them. Split
		// accepts exactly one task.
		if (selectTask.isEmpty()) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择任务数据。", "TaskBindOrderPlugin_1", "mmc-fmm-formplugin", new Object[0]));
			return;
		} else if (selectTask.size() > 1) {
			this.getView().showTipNotification(ResManager.loadKDString("拆分绑卡时只能选择一条任务数据。", "TaskBindOrderPlugin_11", "mmc-fmm-formplugin", new Object[0]));
			return;
		}
		// The orders offered are the source-bill entries linked to the single selected task,
		// converted from String ids to Long.
		List<String> orderEntryIds = BindOrderUtils.getBatchSourceBillEntryIds(selectTask, BindOrderPlugin.SOURCEBILLTYPE);
		formShowParameter.setCustomParam("order", BindOrderUtils.stringToLong(orderEntryIds));
		this.getView().showForm(formShowParameter);
	}

	/**
	 * 组合绑卡弹屏
	 */
	public void showGroupForm() {
		long projectId = BindOrderUtils.getProjectId(getView());
		List<String> selectTask = this.getSelectTask();
		FormShowParameter formShowParameter = this.createFormShowParameter();
		formShowParameter.setCloseCallBack(new CloseCallBack(this, BTN_GROUP));
		formShowParameter.setCustomParam("type", "group");
		formShowParameter.setCustomParam("project", projectId);
		formShowParameter.setCustomParam("task", selectTask);
		formShowParameter.setCustomParam("createOrg", this.getPageCache().get("createOrg"));
		formShowParameter.setCustomParam("planType", BindOrderUtils.getPlanTypeId(this.getView()));
		if (selectTask.isEmpty()) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择任务数据。", "TaskBindOrderPlugin_1", "mmc-fmm-formplugin", new Object[0]));
			return;
		} else if (selectTask.size() == 1) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择两行或以上的项目任务进行组合。", "TaskBindOrderPlugin_15", "mmc-fmm-formplugin", new Object[0]));
			return;
		}
		List<String> orderEntryIds = BindOrderUtils.getBatchSourceBillEntryIds(selectTask, BindOrderPlugin.SOURCEBILLTYPE);
		// Unlike split, group stops with a tip when the chosen tasks link to no order entries.
		if (orderEntryIds.isEmpty()) {
			this.getView().showTipNotification(ResManager.loadKDString("选择的任务未关联工单。", "TaskBindOrderPlugin_14", "mmc-fmm-formplugin", new Object[0]));
			return;
		}
		formShowParameter.setCustomParam("order", BindOrderUtils.stringToLong(orderEntryIds));
		this.getView().showForm(formShowParameter);
	}

	/**
	 * Returns the order entry ids selected on the work-order page whose id is cached as
	 * "orderPageId".
	 */
	private Set<Long> getSelectOrder() {
		// This empty set is replaced by the service result; it is returned only if no service call
		// is made.
		Set<Long> entryIDs = new LinkedHashSet<>(8);
		String orderPageId = this.getView().getPageCache().get("orderPageId");
		Map<Object, Object> bfParam = new HashMap<>(16);
		bfParam.put("pageId", orderPageId);
		if (bfParam.size() > 0) {
			try {
				// A null reply from the service is turned into an exception inside the try and
				// then wrapped by the catch with this method's name.
				entryIDs = (Set<Long>) DispatchServiceHelper.invokeBizService("mmc", "sfc", "MroManufPmcTechQueryService", "getSelectedMroManuPMCfTechData", new Object[]{bfParam});
				if (entryIDs == null) {
					throw new KDBizException("return data is null");
				}
			} catch (Exception ex) {
				throw new KDBizException(new ErrorCode("MroManufPmcTechQueryService", String.format(ResManager.loadKDString("调用工序计划方法接口[MroManufPmcTechQueryService->getSelectedMroManuPMCfTechData]失败:%1$s", "MroManufPmcTechQueryService_2", "mmc-sfc-opplugin", new Object[0]), ex.getMessage() != null ? ex.getMessage() : ex.toString())), new Object[]{ex});
			}
		}
		return entryIDs;
	}

	/**
	 * 获取gantt组件上选中工序任务单据行id
	 */
	private List<String> getSelectTask() {
	    // Builds the list of task ids from the gantt rows cached under "dataList" for this page,
	    // so that list must be cached before any button is clicked.
	    List<String> taskIds = new ArrayList<>(8);
	    List<GanttRowDataModel> allList = (List<GanttRowDataModel>) GanttBigObjectCache.get(this.getView().getPageId(), "dataList");
        for (GanttRowDataModel ganttRowDataModel : allList) {
            if (ganttRowDataModel.getIsSelect()) {
                String objId = ganttRowDataModel.getObjId();
                // A row counts only if it is selected, its entity flag is "pmts_task", and its
                // loaded task has scheduletype "1"; any other selected row is skipped.
                if (StringUtils.equals(ganttRowDataModel.getEntityFlag(), "pmts_task")) {
                    // Each selected task row is loaded separately with the field list from
                    // SaveStandardTaskUtils.
                    DynamicObject task = BusinessDataServiceHelper.loadSingle(objId, "pmts_task", SaveStandardTaskUtils.getTaskFields());
                    String scheduletype = task.getString("scheduletype");
                    if (StringUtils.equals("1", scheduletype)) {
                        taskIds.add(objId);
                    }
                }
            }
        }
        // The result is always cached as JSON, even when it is empty, and reSelectDatas reads it
        // after the dialog closes.
        this.getPageCache().put("selectTask", SerializationUtils.toJsonString(taskIds));
        return taskIds;
	}
	
	/**
	 * Every bind dialog except the collect-type chooser starts from this modal
	 * "fmm_bindorder_form" parameter; callers add the type and ids.
	 */
	private FormShowParameter createFormShowParameter() {
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId("fmm_bindorder_form");
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		return formShowParameter;
	}

	/**
	 * 过滤查询后刷新工单列表数据
	 */
	public void filterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
		// Runs the same order-page refresh as refreshViewDatas after a filter search, without a
		// notification or a gantt rebuild.
		String pageid = this.getView().getPageCache().get("orderPageId");
		Map<Object, Object> bfParam = new HashMap<>(16);
		bfParam.put("pageId", pageid);
		if (bfParam.size() > 0) {
			try {
				List<Object> result = (List<Object>) DispatchServiceHelper.invokeBizService("mmc", "sfc", "MroManufPmcTechQueryService", "refreshMroManuPMCfTechData", new Object[]{bfParam});
				if (result == null) {
					throw new KDBizException("return data is null");
				}
				Map<String, Object> arg = new HashMap<>();
				arg.put("pageId", pageid);
				arg.put("actions", result);
				((ListView) this.getView()).getClientProxy().addAction("sendDynamicFormAction", arg);
			} catch (Exception ex) {
				// Failures are wrapped with the same error code and message as in
				// refreshViewDatas.
				throw new KDBizException(new ErrorCode("ProtransferBillUnBackFlushOp", String.format(ResManager.loadKDString("调用工序计划刷新方法接口[MroManufPmcTechQueryService->refreshMroManuPMCfTechData]失败:%1$s", "ProtransferBillUnBackFlushOp_2", "mmc-sfc-opplugin", new Object[0]), ex.getMessage() != null ? ex.getMessage() : ex.toString())), new Object[]{ex});
			}
		}
	}
	
	/**
	 * 重新刷新甘特图，但是并不清空原有勾选项，重新比对缓存和新加载的甘特图数据，若id一致，保留勾选项
	 */
	private void reSelectDatas() {
	    // With no cached selection nothing happens, and with an empty one the view runs "refresh".
	    // Otherwise the gantt rows are rebuilt from the cached build context and the previous
	    // selection is marked again.
	    String selectStr = this.getPageCache().get("selectTask");
	    if (StringUtils.isNotEmpty(selectStr)) {
	        List<String> selectTask = (List<String>) SerializationUtils.fromJsonString(selectStr, List.class);
	        if (selectTask.isEmpty()) {
	            this.getView().invokeOperation("refresh");
	            return;
	        }
	        GanttModelTaskViewDataBuild taskViewDataBuild = new GanttModelTaskViewDataBuild();
	        // The entry tag from the page cache and the build context stored in the big-object
	        // cache must both be present to rebuild the task view.
	        String entryTag = this.getView().getPageCache().get("entryTag"); 
	        GanttBuildContext context = (GanttBuildContext) GanttBigObjectCache.get(this.getView().getPageId(), "ganttBuildContext");
	        Map<String, Object> groupData = taskViewDataBuild.getTaskViewData(context, entryTag);
	        List<GanttRowDataModel> allList = (List<GanttRowDataModel>) groupData.get("dataList");
	        for (GanttRowDataModel ganttRowDataModel : allList) {
	            String objId = ganttRowDataModel.getObjId();
	            // Rows are matched by object id. For example, with ["A"] cached and rebuilt rows A
	            // and B, only A comes back selected.
	            if (selectTask.contains(objId)) {
	                ganttRowDataModel.setIsSelect(true);
	            }
	        }
	        // 更新甘特图组件
	        Map<String, Object> resultMap = GanttUtils.getReResult("gtRefreshGanttData");
	        resultMap.put("success", Boolean.TRUE);
	        resultMap.put("targetGanttType", "pageData");
	        resultMap.put("ganttType", "pageData");
	        CustomControl custCtl = this.getView().getControl("ganttctl");
	        custCtl.setData(resultMap);
	        String cacheKey = "dataList";
	        // The rebuilt list replaces "dataList" in the cache, so the next getSelectTask reads
	        // the re-marked rows and not the stale ones.
	        GanttCacheUtils.cacheBigObjectWithDataModel(this.getView().getPageCache(),context.getDataModelType(), cacheKey, allList);
	    }
	}

}
