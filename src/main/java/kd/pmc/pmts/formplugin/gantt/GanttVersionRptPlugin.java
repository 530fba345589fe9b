/*
 * Drives a report that compares two Gantt plan versions of one project. When the form binds, the
 * organisation field defaults to an organisation from the project-management structure that the
 * user may access. Changes to the organisation, project, plan type or version type fields clear
 * any chosen version that no longer matches them. Each version picker is filtered by the other
 * chosen version, or by the header fields when the other is empty. While rows are packaged, a
 * stack of task numbers marks where each new task begins for cell merging.
 */
package kd.pmc.pmts.formplugin.gantt;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ColumnStyle;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.CellStyleRule;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 描述： 版本对比关联报表插件
 */
public class GanttVersionRptPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener, AfterF7SelectListener {

    /**
     * Holds task numbers in the order packageData first meets them; only the top is ever read, so
     * it tells whether the current row continues the previous row's task.
     */
    private Stack<String> taskNoStack = new Stack<>();

    @Override
    public void registerListener(EventObject e) {
        // The project field gets both listeners: the after-select hook clears versions from other
        // projects. The before-select hook leaves this field's picker unchanged, because it only
        // acts on the two version fields.
        BasedataEdit projectnum = this.getControl("pprojectnum");
        if (projectnum != null) {
            projectnum.addBeforeF7SelectListener(this);
            projectnum.addAfterF7SelectListener(this);

        }
        BasedataEdit plantype = this.getControl("pplantype");
        if (plantype != null) {
            plantype.addAfterF7SelectListener(this);
        }
        BasedataEdit versiontype = this.getControl("versiontype");
        if (versiontype != null) {
            versiontype.addAfterF7SelectListener(this);
        }
        // The two version fields only need before-select hooks, which narrow each picker by the
        // other version's attributes.
        BasedataEdit versionone = this.getControl("versionone");
        if (versionone != null) {
            versionone.addBeforeF7SelectListener(this);
        }
        BasedataEdit versiontwo = this.getControl("versiontwo");
        if (versiontwo != null) {
            versiontwo.addBeforeF7SelectListener(this);
        }
        BasedataEdit mainOrgField = this.getControl("org");
        if (mainOrgField != null) {
            mainOrgField.addAfterF7SelectListener(this);
            // The lambda calls getOrgIds each time the picker opens, so the list reflects the
            // user's permissions at that moment rather than at registration.
            mainOrgField.addBeforeF7SelectListener(beforeF7SelectEvent -> beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", this.getOrgIds())));
        }

    }

    /**
     * 获取ids
     */
    private Set getOrgIds() {
        // All four filters must match: an enabled control unit that is not frozen, within the
        // ProjectManageSchemeDefault view.
        QFilter[] filters = {new QFilter("org.enable", "=", Boolean.TRUE),
                new QFilter("isctrlunit", "=", Boolean.TRUE),
                new QFilter("isfreeze", "=", Boolean.FALSE), new QFilter("view.number", "=", "ProjectManageSchemeDefault")};
        Map<Object, DynamicObject> structureMap = BusinessDataServiceHelper.loadFromCache("bos_org_structure", "org", filters);
        if (!structureMap.isEmpty()) {
            Set<Object> ids = new HashSet<>(structureMap.size());
            for (Map.Entry<Object, DynamicObject> entry : structureMap.entrySet()) {
                ids.add(entry.getValue().get("org_id"));
            }
            // The app and form ids of this report are passed to the permission lookup so that the
            // user's organisation rights are judged for this report.
            ReportShowParameter reportShowParameter = (ReportShowParameter) getView().getFormShowParameter();
            String appNumber = reportShowParameter.getAppId();
            String entityNumber = reportShowParameter.getFormId();
            Set<Object> orgIds = new HashSet<>(8);
            HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                    appNumber, entityNumber, "47150e89000000ac");
            // Without all-organisation rights the result is the intersection of the permitted
            // organisations and the structure set. For example, permitted {1, 2, 5} and structure
            // {2, 5, 9} gives {2, 5}; with full rights the whole structure set is returned.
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
        }
        // If the structure query finds nothing, an empty set is returned. The org picker then
        // matches no ids, and beforeBindData leaves the org field unset.
        return new HashSet<>();
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // Organisation, project number and version one are required, in that order; version two,
        // plan type and version type may stay empty. Only the first missing field is reported
        // before the query is refused.
        DynamicObject org = (DynamicObject) getModel().getValue("org");
        if (org == null) {
            getView().showTipNotification(ResManager.loadKDString("请输入项目组织。", "GanttVersionQueryPlugin_0", "mmc-fmm-formplugin", new Object[0]));
            return false;
        }

        DynamicObject projectnum = (DynamicObject) getModel().getValue("pprojectnum");
        if (projectnum == null) {
            getView().showTipNotification(ResManager.loadKDString("请输入项目号。", "GanttVersionQueryPlugin_1", "mmc-fmm-formplugin", new Object[0]));
            return false;
        }

        DynamicObject versionone = (DynamicObject) getModel().getValue("versionone");
        if (versionone == null) {
            getView().showTipNotification(ResManager.loadKDString("请输入版本号1。", "GanttVersionQueryPlugin_3", "mmc-fmm-formplugin", new Object[0]));
            return false;
        }

        // The toolbar hidden in afterBindData is shown only after a query passes these checks.
        getView().setVisible(Boolean.TRUE, "toolbarap");

        return true;
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Prefers the organisation of the current request when it is allowed; otherwise it takes
        // whichever element the hash set yields first, so that fallback choice is arbitrary.
        Set ids = this.getOrgIds();
        long orgId = RequestContext.get().getOrgId();
        if (!ids.isEmpty()) {
            if (ids.contains(orgId)) {
                getModel().setValue("org", orgId);
            } else {
                getModel().setValue("org", ids.iterator().next());
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        getView().setVisible(Boolean.FALSE, "toolbarap");
    }

    @Override
    public void initialize() {
        super.initialize();


    }

    @Override
    public void setMergeColums(List<String> columns) {
        // These fourteen task-level columns are registered for merging; packageData uses the same
        // fourteen keys to mark where merging must stop.
        columns.add("projectnum");
        columns.add("plantype");
        columns.add("scheduletype");
        columns.add("wbsno");
        columns.add("wbsname");
        columns.add("ismilestone");
        columns.add("taskno");
        columns.add("taskname");
        columns.add("projectstage");
        columns.add("planarea");
        columns.add("trade");
        columns.add("planstartdate");
        columns.add("planenddate");
        columns.add("responsorg");
        super.setMergeColums(columns);

    }

    @Override
    public void packageData(PackageDataEvent pe) {
        super.packageData(pe);
        DynamicObject rowData = pe.getRowData();
        // Each packaged cell's column gets a fresh ColumnStyle, replacing any style it had.
        ReportColumn column = (ReportColumn) pe.getSource();
        ColumnStyle columnStyle = new ColumnStyle();
        column.setStyle(columnStyle);
        List<String> ls = new ArrayList<>(2);
        ls.add("projectnum");
        ls.add("plantype");
        ls.add("scheduletype");
        ls.add("wbsno");
        ls.add("wbsname");
        ls.add("ismilestone");
        ls.add("taskno");
        ls.add("taskname");
        ls.add("projectstage");
        ls.add("planarea");
        ls.add("trade");
        ls.add("planstartdate");
        ls.add("planenddate");
        ls.add("responsorg");
        // A row needs the no-merge keys when it is the first row seen, or when its task number
        // differs from the top of the stack. For example, task numbers A, A, B, A mark rows 1, 3
        // and 4, so consecutive rows of one task can merge while a new task starts a new block.
        if (this.taskNoStack.isEmpty()) {
            pe.setNoMergeKey(ls);
            // Pushes the new task number so the following rows are compared with it.
            this.taskNoStack.push(rowData.getString("taskno"));
        } else if (!this.taskNoStack.peek().equals(rowData.getString("taskno"))) {
            pe.setNoMergeKey(ls);
            this.taskNoStack.push(rowData.getString("taskno"));
        }

    }

    @Override
    public void setCellStyleRules(List<CellStyleRule> cellStyleRules) {
        super.setCellStyleRules(cellStyleRules);
        ReportList ls = this.getControl("reportlistap");
        List<AbstractReportColumn> columns = ls.getColumns();
        // Adds one rule per report column whose condition is that the column's own value is
        // greater than zero; no style is set on the rule here.
        for (int i = 0; i < columns.size(); ++i) {
            ReportColumn col = (ReportColumn) columns.get(i);
            String fieldKey = col.getFieldKey();
            CellStyleRule cellStyleRule = new CellStyleRule();
            cellStyleRule.setFieldKey(fieldKey);
            cellStyleRule.setCondition(fieldKey + "> 0");
            cellStyleRules.add(cellStyleRule);

        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // The property name decides which version field opened the picker; any other field falls
        // through without changes.
        String sourceID = evt.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        if (StringUtils.equals("versionone", sourceID)) {
            showParameter.setCustomParam("openByF7", true);
            showParameter.setCaption(ResManager.loadKDString("版本", "GanttVersionQueryPlugin_1", "mmc-pmts-formplugin", new Object[0]));
            // Version one is filtered by what version two holds, so both picks share organisation,
            // project, plan type and version type, and version two itself is excluded.
            showParameter.getListFilterParameter().setQFilters(getQFilterList("versiontwo"));
        } else if (StringUtils.equals("versiontwo", sourceID)) {
            showParameter.setCustomParam("openByF7", true);
            showParameter.setCaption(ResManager.loadKDString("版本", "GanttVersionQueryPlugin_1", "mmc-pmts-formplugin", new Object[0]));
            // Mirror case: version two is filtered by version one.
            showParameter.getListFilterParameter().setQFilters(getQFilterList("versionone"));
        }
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent evt) {
        BasedataEdit source = (BasedataEdit) evt.getSource();
        if (StringUtils.equals(source.getKey(), "org")) {
            DynamicObject org = (DynamicObject) getModel().getValue("org");
            // Versions store the organisation under createorg, so that attribute is compared with
            // the newly chosen organisation.
            setVersionFilter(org, "createorg");
        } else if (StringUtils.equals(source.getKey(), "pprojectnum")) {
            DynamicObject projectnum = (DynamicObject) getModel().getValue("pprojectnum");
            setVersionFilter(projectnum, "projectnum");
        } else if (StringUtils.equals(source.getKey(), "pplantype")) {
            DynamicObject plantype = (DynamicObject) getModel().getValue("pplantype");
            if (plantype != null) {
                // Plan type is matched by its number mapped to a task plan type string, not by id,
                // so it uses the string overload.
                setVersionFilter(plantype.getString("number"));
            }
        } else if (StringUtils.equals(source.getKey(), "versiontype")) {
            DynamicObject versiontype = (DynamicObject) getModel().getValue("versiontype");
            if (versiontype != null) {
                setVersionFilter(versiontype, "versiontype");
            }
        }
    }

    /**
     * Clears each chosen version whose referenced attribute differs by id from the newly selected
     * value. A cleared header field (null) leaves the versions untouched, and a version whose
     * attribute is empty is kept.
     */
    private void setVersionFilter(DynamicObject object, String name) {
        if (object == null) {
            return;
        }
        DynamicObject versiontwo = (DynamicObject) getModel().getValue("versiontwo");
        DynamicObject versionone = (DynamicObject) getModel().getValue("versionone");
        if (Objects.nonNull(versionone) && versionone.getDynamicObject(name) != null) {
            if (!StringUtils.equals(object.getString("id"), versionone.getDynamicObject(name).getString("id"))) {
                getModel().setValue("versionone", null);
            }
        }
        if (Objects.nonNull(versiontwo)) {
            // Returning here only skips the version two check; version one has already been
            // handled above.
            if (versiontwo.getDynamicObject(name) == null) {
                return;
            }
            if (!StringUtils.equals(object.getString("id"), versiontwo.getDynamicObject(name).getString("id"))) {
                getModel().setValue("versiontwo", null);
            }
        }
    }

    private void setVersionFilter(String plantypeNumber) {
        DynamicObject versiontwo = (DynamicObject) getModel().getValue("versiontwo");
        DynamicObject versionone = (DynamicObject) getModel().getValue("versionone");
        // Unmapped plan type numbers yield an empty string. That empty string differs from any
        // non-empty taskplantype, so such a plan type clears both versions unless they too have an
        // empty type.
        String taskplanType = getTaskplanType(plantypeNumber);
        // For example, choosing REGIONPLAN_S maps to pmts_task_regionplan, so a version one of
        // type pmts_task_masterplan is cleared.
        if (versionone != null && !StringUtils.equals(taskplanType, versionone.getString("taskplantype"))) {
            getModel().setValue("versionone", null);
        }
        if (versiontwo != null && !StringUtils.equals(taskplanType, versiontwo.getString("taskplantype"))) {
            getModel().setValue("versiontwo", null);
        }
    }

    private List<QFilter> getQFilterList(String otherVersionFlag) {
        // Reads the other version field; once it is set, it alone defines the filter, and the
        // header fields are ignored.
        DynamicObject otherVersion = (DynamicObject) getModel().getValue(otherVersionFlag);
        DynamicObject org = null, projectnum = null, versiontype = null;
        String plantype = null;
        Long versionId = null;
        if (otherVersion != null) {
            org = otherVersion.getDynamicObject("createorg");
            projectnum = otherVersion.getDynamicObject("projectnum");
            plantype = otherVersion.getString("taskplantype");
            versiontype = otherVersion.getDynamicObject("versiontype");
            // Keeping the other version's id lets the picker exclude it, so the same version
            // cannot be compared with itself.
            versionId = otherVersion.getLong("id");
        } else {
            org = (DynamicObject) getModel().getValue("org");
            projectnum = (DynamicObject) getModel().getValue("pprojectnum");
            DynamicObject plantypeObject = (DynamicObject) getModel().getValue("pplantype");
            if (plantypeObject != null) {
                // The header plan type is converted with getTaskplanType so it matches the
                // taskplantype string stored on versions.
                plantype = getTaskplanType(plantypeObject.getString("number"));
            }
            versiontype = (DynamicObject) getModel().getValue("versiontype");
        }
        return getQFilterList(org, projectnum, plantype, versiontype, versionId);
    }

    /**
     * Each non-null or non-empty input adds one condition to the list.
     */
    private List<QFilter> getQFilterList(DynamicObject org, DynamicObject projectnum, String plantype, DynamicObject versiontype, Long versionId) {
        List<QFilter> qFilterList = new ArrayList<>();

        if (org != null) {
            QFilter orgQfilter = new QFilter("createorg.id", "=", org.get("id"));
            qFilterList.add(orgQfilter);
        }
        if (projectnum != null) {
            QFilter projectnumQfilter = new QFilter("projectnum.id", "=", projectnum.get("id"));
            qFilterList.add(projectnumQfilter);
        }
        if (StringUtils.isNotEmpty(plantype)) {
            QFilter plantypeQfilter = new QFilter("taskplantype", "=", plantype);
            qFilterList.add(plantypeQfilter);
        }
        if (versiontype != null) {
            QFilter versiontypeQfilter = new QFilter("versiontype.id", "=", versiontype.get("id"));
            qFilterList.add(versiontypeQfilter);
        } else {
            // Without a version type, the picker is limited to the eight baseline and history
            // version types listed in getVersionQFilter.
            qFilterList.add(getVersionQFilter());
        }
        // versionId is null when filters come from the header fields, so no exclusion is added
        // then.
        if (versionId != null) {
            QFilter otherVersionQfilter = new QFilter("id", "!=", versionId);
            qFilterList.add(otherVersionQfilter);
        }
        return qFilterList;
    }

    /**
     * Resolves the eight version type numbers to their ids in mpdm_gantt_versiontype. If none
     * exist, the resulting "in" filter gets an empty array.
     */
    private QFilter getVersionQFilter() {
        List<String> versionTypeNumberList = new ArrayList<>();
        versionTypeNumberList.add("baseline");
        versionTypeNumberList.add("task_history_version");
        versionTypeNumberList.add("industryplan_baseline");
        versionTypeNumberList.add("industryplan_history");
        versionTypeNumberList.add("masterplan_baseline");
        versionTypeNumberList.add("masterplan_history");
        versionTypeNumberList.add("regionplan_baseline");
        versionTypeNumberList.add("regionplan_history");
        QFilter versiontypeQfilter = new QFilter("number", "in", versionTypeNumberList.toArray());

        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("mpdm_gantt_versiontype", "id", versiontypeQfilter.toArray());
        List<Long> versionTypeIdList = new ArrayList<>();
        // Only the id column was queried, so each row contributes just its id.
        dynamicObjects.forEach(object -> versionTypeIdList.add(object.getLong("id")));
        return new QFilter("versiontype", "in", versionTypeIdList.toArray());
    }

    /**
     * Maps a plan type number to a task plan type string; only three numbers are recognised, and
     * anything else returns an empty string. For example, TREDEPLAN_S returns
     * pmts_task_industryplan.
     */
    private String getTaskplanType(String number) {
        String taskplantype = "";
        // The switch throws a NullPointerException on a null number, so callers must pass a
        // non-null value.
        switch (number) {
            case "MASTERPLAN_S":
                taskplantype = "pmts_task_masterplan";
                break;
            case "REGIONPLAN_S":
                taskplantype = "pmts_task_regionplan";
                break;
            case "TREDEPLAN_S":
                taskplantype = "pmts_task_industryplan";
                break;
            default:
                break;
        }
        return taskplantype;
    }

}
