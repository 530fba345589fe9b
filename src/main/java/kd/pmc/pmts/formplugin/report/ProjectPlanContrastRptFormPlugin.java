/*
 * Drives a report that compares the planned progress of two projects within one organization. The
 * organization selector is limited to enabled, unfrozen control units in the
 * ProjectManageSchemeDefault view that the user holds permission on, and beforeBindData defaults
 * it. Project two is either picked from a list excluding project one, or, when iptproject is set
 * or imtproject is clicked, chosen through the modal pmpd_calcsimilarproj form, whose close
 * callback fills it. verifyQuery blocks querying until organization, project one and project two
 * are all set. packageData uses a stack of task names to decide where merging of the listed
 * columns is blocked, and a hyperlink click opens the row's task read-only.
 */
package kd.pmc.pmts.formplugin.report;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.ColumnStyle;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.pmc.pmts.common.util.ShowFormUtils;

/**
 * 项目差异进度分析报表
 */
public class ProjectPlanContrastRptFormPlugin extends AbstractReportFormPlugin {

    /**
     * Task names pushed by packageData; it is only pushed, never popped, so peek always returns
     * the most recently pushed name.
     */
    private Stack<String> mergeGroupTaskNames = new Stack<>();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("imtproject");
        BasedataEdit mainOrgField = this.getControl("org");
        // The filter calls getOrgIds each time the selector opens, so cache and permission lookups
        // run per opening.
        mainOrgField.addBeforeF7SelectListener(beforeF7SelectEvent -> beforeF7SelectEvent.addCustomQFilter(new QFilter(
                "id", "in", this.getOrgIds())));

        BasedataEdit projectTwo = getControl("projecttwo");
        projectTwo.addBeforeF7SelectListener(this::projectTwoBeforeF7Select);

        ReportList reportList = (ReportList)this.getControl("reportlistap");
        reportList.addHyperClickListener(this::hyperLinkClick);
    }
    /**
     * Opens the task named by the clicked row's taskid column; the clicked field's key is not
     * checked, so every hyperlink in the list leads to the same task form.
     */
    public void hyperLinkClick(HyperLinkClickEvent event) {
        ReportList reportList = (ReportList)this.getControl("reportlistap");
        DynamicObject obj =  reportList.getReportModel().getRowData(event.getRowIndex());
        Object id = obj.get("taskid");
        showTaskForm(id);
    }
    /**
     * 显示任务单据详情
     */
    private void showTaskForm(Object id) {
        FormShowParameter showParameter = ShowFormUtils.assembleShowBillParam(
                "pmts_task",id,null,null, ShowType.MainNewTabPage);
        // View status makes the task bill open read-only in a new main tab.
        showParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(showParameter);

    }
    /**
     *从项目2F7
     */
    protected void projectTwoBeforeF7Select(BeforeF7SelectEvent event) {
        boolean iptproject = (Boolean) this.getModel().getValue("iptproject");
        // With iptproject off the ordinary selector is kept but cannot list project one again.
        if (!iptproject) {
            Object project = this.getModel().getValue("project_id");
            event.addCustomQFilter(new QFilter("id", "!=", project));
            return;
        }

        String method = event.getSourceMethod();
        // With iptproject on, the selector is always cancelled, and only a click opens the
        // similar-project form; any other source method just closes it.
        event.setCancel(true);
        if ("click".equals(method)) {
            this.showLikeProjectForm();
        }
    }


    /**
     * Collects org_id from the cached organization structure rows matching all four filters, then
     * keeps only those the current user may access for this report's app and form under the fixed
     * permission item. Example: structure orgs {1, 2, 3} and permitted orgs {2, 4} give {2}; with
     * all-org permission the whole structure set is returned. No structure rows gives an empty
     * set, so the org selector filter matches nothing.
     */
    protected Set<Object> getOrgIds() {
        QFilter[] filters = new QFilter[4];
        filters[0] = new QFilter("org.enable", "=", true);
        filters[1] = new QFilter("isctrlunit", "=", true);
        filters[2] = new QFilter("isfreeze", "=", false);
        filters[3] = new QFilter("view.number", "=", "ProjectManageSchemeDefault");
        Map<Object, DynamicObject> structureMap = BusinessDataServiceHelper.loadFromCache("bos_org_structure",
            "org", filters);
        if (!structureMap.isEmpty()) {
            Set<Object> ids = new HashSet(structureMap.size());

            for (Map.Entry<Object, DynamicObject> entry : structureMap.entrySet()) {
                ids.add(entry.getValue().get("org_id"));
            }

            //只返回有权限的组织
            ReportShowParameter reportShowParameter = (ReportShowParameter) this.getView().getFormShowParameter();
            String appNumber = reportShowParameter.getAppId();
            String entityNumber = reportShowParameter.getFormId();
            Set<Object> orgIds = new HashSet(8);
            HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                    appNumber, entityNumber, "47150e89000000ac");
            if (!hasPermOrgResult.hasAllOrgPerm()) {
                for (long orgId : hasPermOrgResult.getHasPermOrgs()) {
                    if (ids.contains(orgId)) {
                        orgIds.add(orgId);
                    }
                }
                return orgIds;

            } else {
                return ids;
            }


        } else {
            return new HashSet(0);
        }
    }
    /**
     * 默认带入当前组织
     */
    public void beforeBindData(EventObject e) {
        Set ids = this.getOrgIds();
        long orgId = RequestContext.get().getOrgId();
        if (!ids.isEmpty()) {
            // orgId is boxed to Long so contains compares it with the Long keys in the set.
            if (ids.contains(Long.valueOf(orgId))) {
                this.getModel().setValue("org", Long.valueOf(orgId));
            } else {
                this.getModel().setValue("org", ids.iterator().next());
            }
        }

    }

    /**
     * The imtproject button opens the same similar-project form as clicking the project two
     * selector in iptproject mode.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if (StringUtils.equals(key, "imtproject")) {
            showLikeProjectForm();
        }

    }

    /**
     * Both checks use the same messages as verifyQuery, so the similar-project form opens only
     * once organization and project one are set.
     */
    private void showLikeProjectForm() {
        // 判断横幅条件是否录入
        DynamicObject org = (DynamicObject)this.getModel().getValue("org");
        if (org == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请输入项目组织。", "ProjectPlanContrastRptFormPlugin_1", "mmc-fmm-formplugin", new Object[0]));
            return;
        }

        DynamicObject project = (DynamicObject)this.getModel().getValue("project");
        if (project == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请输入项目1。", "ProjectPlanContrastRptFormPlugin_2", "mmc-fmm-formplugin", new Object[0]));
            return;
        }
        String projectId = project.getPkValue().toString();
        String orgId = org.getPkValue().toString();
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("pmpd_calcsimilarproj");
        OpenStyle openStyle = showParameter.getOpenStyle();
        openStyle.setShowType(ShowType.Modal);
        showParameter.setStatus(OperationStatus.EDIT);

        // Organization and project keys are passed as strings, with pmpd_project as the entity to
        // compare against.
        showParameter.setCustomParam("projectorg", orgId);
        showParameter.setCustomParam("entitynumber", "pmpd_project");
        showParameter.setCustomParam("sourceid", projectId);
        // The callback action id equals the form id, which closedCallBack matches on.
        showParameter.setCloseCallBack(new CloseCallBack(this, "pmpd_calcsimilarproj"));
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);

        if (StringUtils.equals("pmpd_calcsimilarproj", e.getActionId())) {
            // Null return data means the modal closed without a result, and project two is left
            // unchanged.
            Map<String, String> result = (Map)e.getReturnData();
            if (result == null) {
                return;
            }
            String similarProjectData = result.get("similarProject");
            // 获取到相似项目信息，默认带入第一个到项目2中
            Map<String, List<String>> similarProject = SerializationUtils.fromJsonString(similarProjectData, Map.class);
            DynamicObject project = (DynamicObject)this.getModel().getValue("project");
            if (project != null) {
                List<String> projects = similarProject.get(project.getString("number"));
                // When no similar projects are listed for project one's number, project two keeps
                // its value.
                if (!CollectionUtils.isEmpty(projects)) {
                    this.getModel().setValue("projecttwo", Long.parseLong(projects.get(0)));
                }

            }
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        if (org == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请输入项目组织。", "ProjectPlanContrastRptFormPlugin_1", "mmc-fmm-formplugin", new Object[0]));
            return false;
        }

        DynamicObject projectnum = (DynamicObject) this.getModel().getValue("project");
        if (projectnum == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请输入项目1。", "ProjectPlanContrastRptFormPlugin_2", "mmc-fmm-formplugin", new Object[0]));
            return false;
        }
        DynamicObject projectTwo = (DynamicObject) this.getModel().getValue("projecttwo");
        if (projectTwo == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请输入项目2。", "ProjectPlanContrastRptFormPlugin_3", "mmc-fmm-formplugin", new Object[0]));
            return false;
        }

        return true;
    }

    @Override
    public void setMergeColums(List<String> columns) {
        columns.add("projectnum");

        columns.add("wbsno");
        columns.add("wbsname");

        columns.add("taskno");
        columns.add("taskname");

        columns.add("plantype");
        columns.add("planarea");

        columns.add("trade");

        columns.add("durationunit");
        columns.add("plantime");

        columns.add("planstartdate");
        columns.add("planenddate");

        columns.add("responsperson");
        columns.add("responsorg");

        super.setMergeColums(columns);
    }

    @Override
    public void packageData(PackageDataEvent pe) {
        super.packageData(pe);
        DynamicObject rowData = pe.getRowData();
        ReportColumn column = (ReportColumn) pe.getSource();
        ColumnStyle columnStyle = new ColumnStyle();
        column.setStyle(columnStyle);
        // The same fourteen merge columns; the list grows past its initial capacity of two.
        List<String> ls = new ArrayList(2);
        ls.add("projectnum");
        ls.add("wbsno");
        ls.add("wbsname");
        ls.add("taskno");
        ls.add("taskname");
        ls.add("plantype");
        ls.add("planarea");
        ls.add("trade");
        ls.add("durationunit");
        ls.add("plantime");
        ls.add("planstartdate");
        ls.add("planenddate");

        ls.add("responsperson");
        ls.add("responsorg");

        // The first event seen blocks merging on all fourteen columns and starts the stack with
        // its task name.
        if (mergeGroupTaskNames.isEmpty()) {
            pe.setNoMergeKey(ls);
            mergeGroupTaskNames.push(rowData.getString("taskname"));

        } else {
            // A task name different from the stack top blocks merging and is pushed; an equal one
            // skips the block, so the call is allowed to merge. Example: rows with task names A,
            // A, B block on the first A, allow the second A, then block on B. Later columns of a
            // row whose name was just pushed find it on top and skip the block as well.
            if (!mergeGroupTaskNames.peek().equals(rowData.getString("taskname"))) {
                pe.setNoMergeKey(ls);
                mergeGroupTaskNames.push(rowData.getString("taskname"));
            }

        }


    }

}
