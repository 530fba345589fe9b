/*
 * Drives the project task bill form by reacting to field edits, load events, toolbar clicks and
 * lookups. Edits trigger date-pair checks that restore the old value, plan end date and actual
 * date calculations, a planned-hours total, and per-row editability of resource rows. New tasks
 * are filled from the opening list's filters or the gantt cache, then from the chosen project and
 * WBS. Predecessor and successor lookups are limited to the same project. Project deliverables can
 * be imported as document rows. The page cache carries a refresh flag to the parent on close, and
 * the ids of deleted deliverable rows into the next save or submit.
 */
package kd.pmc.pmts.formplugin.bill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bd.mpdm.common.gantt.util.GanttBigObjectCache;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.Submit;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.fmm.common.util.ControlsUtil;
import kd.pmc.pmpd.common.util.TimeUnitUtils;
import kd.pmc.pmts.business.helper.PmtsTaskValueHelper;
import kd.pmc.pmts.common.enums.HsTypeEnum;
import kd.pmc.pmts.common.util.DateUtil;

public class PmtsTaskBillPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {
    /**
     * Key for reading the selected project id from the opening list's control filters.
     */
    private static final String PROJECTID = "projectnum.id";
    /**
     * Key for reading the selected plan type id from the opening list's control filters.
     */
    private static final String TASKPLANTYPEID = "plantype.id";
    /**
     * Toolbar item that closes the form and returns the cached refresh flag to the parent.
     */
    private static final String BAR_CLOSE = "bar_close";
    /**
     * Page-cache key for a JSON set of deliverable ids from deleted document rows; "" means none
     * pending.
     */
    private static final String DELIVERABLES = "delIds";
    private static final String PLANSTARTDATE = "planstartdate";
    private static final String PLANENDDATE = "planenddate";
    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000), used to turn a duration in days into a time
     * offset.
     */
    private static final long ONEDAY = 86400000L;
    /**
     * Key of the split button, also used as the close-callback action id of the task subsection
     * form.
     */
    private static final String TASKSPLIT = "tasksplit";
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        ChangeData[] datas = e.getChangeSet();
        // Only the first change is read, so a change set must hold at least one entry; the
        // handlers below also read only its first element.
        ChangeData changeData = datas[0];
        Object newValue = changeData.getNewValue();
        Object oldValue = changeData.getOldValue();
        // Row index matters only for entry fields such as hstype; header fields are not tied to a
        // row.
        int line = changeData.getRowIndex();
        switch (e.getProperty().getName()) {
            case "number": // 编码
                dealWithNumber();
                break;
            case "attachment": // 附件
                dealWithAttch(e.getChangeSet());
                break;
            case "timeunit":
                dealWithTimeUnit(e.getChangeSet());
                break;
            case "nfirststartdate": // 最早开始日期
                dealWithNFStartDate(e.getChangeSet());
                break;
            case "nfirstenddate": // 最早结束日期
                dealWithNFEndDate(e.getChangeSet());
                break;
            case "nlaststartdate": // 最晚开始日期
                dealWithNLStartDate(e.getChangeSet());
                break;
            case "nlastenddate": // 最晚结束日期
                dealWithNLEndDate(e.getChangeSet());
                break;
            case "hstype":
                changeHsType(oldValue, newValue, line);
                break;
            case "hsplanabilitytime":
            case "hsplanneedtime":
                // A change in either hour column on any resource row re-totals every row into
                // planhours.
                sumPlantime();
                break;
            case "projectnum":
                // wbs清空联动
                if(newValue == null){
                    getModel().setValue("wbs",null);
                }
                break;
            case "finishpercent": // 实际完成进度
                // Both progress and duration feed the actual end date, so both cases call the same
                // recalculation.
                changeActualDate();
                break;
            case "plantime": // 计划工期
                changeActualDate();
                break;
            case "scheduletype":
                changePlanTime(newValue);
                break;
            case "plantype":
                // Both dependency entries are cleared because beforeF7Select limits their lookups
                // by plan type, so rows picked under the old type may no longer match.
                getModel().deleteEntryData("prepositiontaskentry");
                getModel().deleteEntryData("postpositiontaskentry");
                break;
            case "name":
                setNameIsMustInput(newValue);
                break;
        }
    }
    /**
     * 根据多语言名称是否有值设置名称字段必填
     * @param newValue
     */
    private void setNameIsMustInput(Object newValue) {
        // The multi-language name arrives as a collection with one object per language, each
        // holding its text in "name". The field stays mandatory only if every language is blank;
        // an empty collection also leaves it mandatory.
        LocaleDynamicObjectCollection collection = (LocaleDynamicObjectCollection) newValue;
        boolean isMustInput = true;
        for (DynamicObject object : collection) {
            // 当任一多语言名称有值时，isMustInput=false
            if(StringUtils.isNotBlank(object.getString("name"))) {
                isMustInput = false;
            }
        }
        ControlsUtil.setCtrlMustInput(this.getView(), "name", "", isMustInput);
    }

    /**
     * 计划属性为3或4时禁用计划工期并清零
     * @param newValue
     */
    private void changePlanTime(Object newValue) {
        // String.valueOf turns a null into "null", which matches neither code, so a cleared value
        // re-enables plantime. Type "3" is also treated as a milestone by the split checks.
        if (String.valueOf(newValue).equals("3") || String.valueOf(newValue).equals("4")) {
            getView().setEnable(Boolean.FALSE, "plantime");
            getModel().setValue("plantime", 0);
        } else {
            getView().setEnable(Boolean.TRUE, "plantime");
        }
    }

    /**
     * 完成进度=执行中的时候维护时间
     */
    private void changeActualDate() {
        // Runs only while executestatus is "2"; in any other state the actual date is left
        // unchanged.
        String executestatus = (String) getModel().getValue("executestatus");
        if(StringUtils.equals("2",executestatus)){
            BigDecimal plantime = (BigDecimal) getModel().getValue("plantime");
            BigDecimal finishpercent = (BigDecimal) getModel().getValue("finishpercent");
            // Progress is stored as a percentage; dividing by 100 turns 50 into 0.5. The quotient
            // always terminates, so divide without a scale does not throw.
            finishpercent = finishpercent.divide(new BigDecimal(100));
            if(plantime!=null){
                BigDecimal actualtime = plantime.multiply(finishpercent);
                Date actualStartDate = (Date) getModel().getValue("actualstartdate");
                // Example: plantime 10 days × 0.5 = 5 days = 432000 seconds after actualstartdate.
                // longValue drops any fraction of a second.
                Double seconds = actualtime.doubleValue() * 24 * 60 * 60;
                Date actualEndDate = DateUtil.addSecond(actualStartDate, seconds.longValue());
                getModel().setValue("actualdate", actualEndDate);
            }
        }
    }

    /**
     * 尚需最晚结束时间修改(前>后)预警并恢复
     * @param datas
     */
    private void dealWithNLEndDate(ChangeData[] datas) {
        // No check runs until both dates exist. Clearing the end date is therefore always
        // accepted.
        if (getModel().getValue("nlaststartdate") == null || datas[0].getNewValue() == null) {
            return;
        }
        Date endDate = (Date) datas[0].getNewValue();
        Date startDate = (Date) getModel().getValue("nlaststartdate");
        // Only a strictly earlier end date is rejected; an end equal to the start passes. The
        // rejected value is replaced by the previous one, which may be null.
        if (endDate.compareTo(startDate) < 0) {
            getView().showMessage(
                    ResManager.loadKDString("尚需最晚结束日期必须晚于尚需最晚开始日期", "PmtsTaskBillPlugin_1", "mmc-pmts-formplugin"));
            getModel().setValue("nlastenddate", datas[0].getOldValue());
        }
    }

    /**
     *尚需最晚开始时间修改（后>前）预警并恢复
     * @param datas
     */
    private void dealWithNLStartDate(ChangeData[] datas) {
        // Mirrors the end-date check: skipped while either the new start or the stored end is
        // missing.
        if (getModel().getValue("nlastenddate") == null || datas[0].getNewValue() == null) {
            return;
        }
        Date startDate = (Date) datas[0].getNewValue();
        Date endDate = (Date) getModel().getValue("nlastenddate");
        // Only a start strictly after the end is rejected; equal dates pass.
        if (startDate.compareTo(endDate) > 0) {
            getView().showMessage(
                    ResManager.loadKDString("尚需最晚开始日期必须早于尚需最晚结束日期", "PmtsTaskBillPlugin_2", "mmc-pmts-formplugin"));
            getModel().setValue("nlaststartdate", datas[0].getOldValue());
        }
    }

    /**
     * 尚需最早结束日期修改（前>后）预警并恢复
     * @param datas
     */
    private void dealWithNFEndDate(ChangeData[] datas) {
        // Same pattern for the earliest pair: skipped until both the stored start and the new end
        // exist.
        if (getModel().getValue("nfirststartdate") == null || datas[0].getNewValue() == null) {
            return;
        }
        Date endDate = (Date) datas[0].getNewValue();
        Date startDate = (Date) getModel().getValue("nfirststartdate");
        // Example: start 10th, new end 9th gives compareTo < 0, so the message is shown and the
        // old end is put back.
        if (endDate.compareTo(startDate) < 0) {
            getView().showMessage(
                    ResManager.loadKDString("尚需最早结束日期必须晚于尚需最早开始日期", "PmtsTaskBillPlugin_3", "mmc-pmts-formplugin"));
            getModel().setValue("nfirstenddate", datas[0].getOldValue());
        }

    }

    /**
     * 尚需最早开始时间修改（后>前）预警并恢复
     * @param datas
     */
    private void dealWithNFStartDate(ChangeData[] datas) {
        // Skipped while either the new start or the stored earliest end is missing.
        if (getModel().getValue("nfirstenddate") == null || datas[0].getNewValue() == null) {
            return;
        }
        Date startDate = (Date) datas[0].getNewValue();
        Date endDate = (Date) getModel().getValue("nfirstenddate");
        // A start after the stored end is rejected and the old start is restored; equal dates
        // pass.
        if (startDate.compareTo(endDate) > 0) {
            getView().showMessage(
                    ResManager.loadKDString("尚需最早开始日期必须早于尚需最早结束日期", "PmtsTaskBillPlugin_4", "mmc-pmts-formplugin"));
            getModel().setValue("nfirststartdate", datas[0].getOldValue());
        }
    }

    /**
     * 计划结束时间计算
     * @param datas
     */
    private void dealWithTimeUnit(ChangeData[] datas) {
        // Recomputes the plan end only when the new unit, the duration and the project are all
        // present; otherwise planenddate stays as it was.
        if (Objects.nonNull(datas[0].getNewValue()) && Objects.nonNull(this.getModel().getValue("plantime"))
                && Objects.nonNull(this.getModel().getValue("projectnum"))){
            // 项目计划开始时间
                DynamicObject project = (DynamicObject) this.getModel().getValue("projectnum");
                // The project's planstarttime wins when it is set; otherwise planstartdate is
                // used.
                long prostartDate = Objects.nonNull(project.get("planstarttime"))?
                        project.getDate("planstarttime").getTime():
                        project.getDate("planstartdate").getTime();
            Calendar calendar = Calendar.getInstance();
            BigDecimal planTime = (BigDecimal) this.getModel().getValue("plantime");
            // The duration is treated as days: 2.5 × 86400000 = 216000000 ms. longValue drops any
            // fraction of a millisecond.
            long offsetMillis = planTime.multiply(new BigDecimal(ONEDAY)).longValue();
            String timeunit = (String) datas[0].getNewValue();
            // 计划结束日期 = 项目开始日期 + 计划工期
            switch (timeunit){
                // 按天
                case "1": calendar.setTimeInMillis(prostartDate + offsetMillis); break;
                // 按周
                case "2": calendar.setTimeInMillis(prostartDate + offsetMillis * 7); break;
            }
            // Unit "2" scales the offset by 7, so plantime 2 means 14 days. Any other unit code
            // leaves the calendar at the moment of the call, and that moment becomes the plan end
            // date.
            this.getModel().setValue(PLANENDDATE, calendar.getTime());
        }
    }

    /**
     * 附件变更时维护上传日期、上传人和完成状态
     * @param datas
     */
    private void dealWithAttch(ChangeData[] datas) {
        // The attachment field sits on a document row, so every write targets the changed row's
        // index.
        if (Objects.nonNull(datas[0].getNewValue())){
            DynamicObjectCollection attachs = (DynamicObjectCollection) datas[0].getNewValue();
            if (!attachs.isEmpty()) {
             this.getModel().setValue("uploaddate",Calendar.getInstance().getTime(), datas[0].getRowIndex());
             this.getModel().setValue("donestatus","2", datas[0].getRowIndex());
             // The current user id comes from the request context as a string and is parsed to a
             // long to set the base-data reference.
             this.getModel().setItemValueByID("uploadperson",Long.parseLong(RequestContext.get().getUserId()), datas[0].getRowIndex());
            } else {
                // An emptied attachment list is handled like a null value: upload data is cleared
                // and donestatus goes back to "1".
                this.getModel().setValue("uploaddate",null, datas[0].getRowIndex());
                this.getModel().setValue("uploadperson",null, datas[0].getRowIndex());
                this.getModel().setValue("donestatus","1", datas[0].getRowIndex());
            }
        } else {
            this.getModel().setValue("uploaddate",null, datas[0].getRowIndex());
            this.getModel().setValue("uploadperson",null, datas[0].getRowIndex());
            this.getModel().setValue("donestatus","1", datas[0].getRowIndex());
        }
    }

    /**
     * 编码取消自动编号
     */
    private void dealWithNumber() {
        // A number typed by hand switches off automatic numbering for this task.
        this.getModel().setValue("isautonumber",Boolean.FALSE);
    }

    /**
     * 累加计划工时字段
     */
    private void sumPlantime() {
        // Adds both hour columns over every resource row. Example: rows (2, 3) and (1, 0) give
        // planhours 6. The total is rebuilt from scratch each time, so deleted rows drop out.
        DynamicObjectCollection hmReSourcesDynColl = getModel().getEntryEntity("hmresourcesentity");
        if(hmReSourcesDynColl!=null){
            BigDecimal plantime = new BigDecimal(0);
            for (DynamicObject dynamicObject : hmReSourcesDynColl) {
                plantime=plantime.add(dynamicObject.getBigDecimal("hsplanabilitytime"));
                plantime=plantime.add(dynamicObject.getBigDecimal("hsplanneedtime"));
            }
            getModel().setValue("planhours",plantime);
        }
    }

    /**
     * 切换人力类型
     * @param oldValue 旧值
     * @param newValue 新值
     * @param line 当前行
     */
    private void changeHsType(Object oldValue, Object newValue, int line) {
        // 明细操作无变更
        if ( oldValue != null && newValue != null
                && oldValue.toString().equalsIgnoreCase(newValue.toString())) {
            // A value set to itself, ignoring case, changes nothing. Callers pass "" as the old
            // value so a row is always evaluated.
            return;
        }
        // Only the role and user types change editability; any other value, including null, leaves
        // the row as it is.
        if (HsTypeEnum.ROLE.getValue().equals(newValue)) {
            // 人力选择为角色时，角色可编辑，画像选择和指定人不可编辑
            this.getView().setEnable(Boolean.TRUE, line, "hsrole");
            this.getView().setEnable(Boolean.FALSE, line, "hspicture","hsuser");
            // Clearing the user keeps a role row from also holding a person.
            getModel().setValue("hsuser",null, line);
        } else if (HsTypeEnum.USER.getValue().equals(newValue)) {
            // 人力选择为指定人员时，画像和指定人可编辑，角色不能编辑
            this.getView().setEnable(Boolean.FALSE, line,"hsrole");
            this.getView().setEnable(Boolean.TRUE, line, "hspicture","hsuser");
            // Clearing the role keeps a user row from also holding a role.
            getModel().setValue("hsrole",null, line);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //解决复制后，编码中会带有&符号
        String taskNumber = (String) this.getModel().getValue("number");
        // A copied task can carry a number with "&" and a suffix; only the text before the first
        // "&" is kept. Example: "T001&2" becomes "T001".
        if (taskNumber.contains("&")){
            this.getModel().setValue("number",taskNumber.split("&")[0]);
        }
        //甘特图选区创建任务，将自定义控件value带入
        Long planstarttime = (Long)this.getView().getFormShowParameter().getCustomParam("startdate");
        if (planstarttime != null)
        {
            Long planendtime = (Long)this.getView().getFormShowParameter().getCustomParam("enddate");
            Date planstartdate = new Date(planstarttime);
            Date planenddate = new Date(planendtime);
            // The three values are written between beginInit and endInit, in initialization mode.
            this.getModel().beginInit();
            this.getModel().setValue(PLANSTARTDATE, planstartdate);
            this.getModel().setValue(PLANENDDATE, planenddate);
            DynamicObject timeunit = (DynamicObject) this.getModel().getValue("durationunit");
            String timeUnitNo =timeunit.getString("number");
            // The duration is derived from the two dates by the project time-unit rules, using the
            // number of the task's durationunit.
            this.getModel().setValue("plantime",TimeUnitUtils.calPeriod(timeUnitNo,planstartdate,planenddate));
            this.getModel().endInit();
        }
        // Work center is read from the project record in the database by its id and set on the
        // task each time data is bound.
        DynamicObject project = (DynamicObject) this.getModel().getValue("projectnum");
        Optional.ofNullable(project).ifPresent(p -> {
            DynamicObject obj = QueryServiceHelper.queryOne("pmpd_project", "workcenter.id",
                    new QFilter[] { new QFilter("id", "=", project.getLong("id")) });
            this.getModel().setItemValueByID("workcenter",obj.getLong("workcenter.id"));
        });
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 停顿任务排序
        DynamicObject data = this.getModel().getDataEntity();

        // Stop records without a stop time are removed first, so the comparator never compares a
        // null date. The rest are sorted from earliest to latest.
        DynamicObjectCollection entrys = data.getDynamicObjectCollection("stoptask_entry");
        entrys.removeIf(entry -> Objects.isNull(entry.get("stoptime")));
        if (!entrys.isEmpty()) {
            entrys.sort((o1, o2) -> o1.getDate("stoptime").compareTo(o2.getDate("stoptime")));
        }
        // 非任务列表、甘特图、里程碑列表打开时，计划类型不可修改
        if(getParentView() instanceof ListView){
            ListView listView= (ListView) getParentView();
            if(!StringUtils.equals("pmts_task", listView.getBillFormId())
                    &&!StringUtils.equals("pmts_task_gantt", listView.getBillFormId())
                    &&!StringUtils.equals("pmts_milestone", listView.getBillFormId())){
                getView().setEnable(Boolean.FALSE,"plantype");
            }
        }
        // 停顿需要更新
        getView().updateView("stoptask_entry");
        // Status B or C locks the add and delete row buttons of the document, predecessor and
        // successor entries; any other status unlocks them. afterDoOperation repeats this so a
        // status change after an operation takes effect.
        if (!this.getModel().getValue("status").equals("B") && !this.getModel().getValue("status").equals("C")) {
            getView().setEnable(true, "addline_doc");
            getView().setEnable(true, "delline_doc");
            getView().setEnable(true, "addline_prev");
            getView().setEnable(true, "delline_prev");
            getView().setEnable(true, "addline_next");
            getView().setEnable(true, "delline_next");
        }
        else {
            getView().setEnable(false, "addline_doc");
            getView().setEnable(false, "delline_doc");
            getView().setEnable(false, "addline_prev");
            getView().setEnable(false, "delline_prev");
            getView().setEnable(false, "addline_next");
            getView().setEnable(false, "delline_next");
        }
        // 根据人力类型设置各行字段可编辑性
        DynamicObjectCollection dynColl =  getModel().getEntryEntity("hmresourcesentity");
        if (dynColl != null) {
            int size  = dynColl.size();
            for (int i = 0; i < size; i++) {
                changeHsType("", getModel().getValue("hstype",i), i);
            }
        }
        // In edit mode a task that already has a project can no longer change project.
        if(getView().getFormShowParameter().getStatus().getValue() == OperationStatus.EDIT.getValue() && this.getModel().getValue("projectnum")!= null){
            getView().setEnable(false,"projectnum");
        }
        //如果任务分段有数据的话，计划开始日期、计划结束日期、计划工期不可修改
        DynamicObject object = BusinessDataServiceHelper.loadSingleFromCache(this.getModel().getValue("id"), "pmts_task_subsection");
        if (object != null){
            DynamicObjectCollection dynamicObjectCollection = object.getDynamicObjectCollection("subsectionentry");
            if (!dynamicObjectCollection.isEmpty()){
                this.getView().setEnable(false, PLANSTARTDATE,PLANENDDATE,"plantime");
            }
        }
        // 发布后,里程碑类型,不可以拆分
        String scheduletype = (String) getModel().getValue("scheduletype");
        String releasestatus = (String) getModel().getValue("releasestatus");
        // Milestone tasks (type "3") and released tasks (releasestatus "1") do not show the split
        // button.
        if(StringUtils.equals(scheduletype, "3") ||
                StringUtils.equals(releasestatus, "1")){
            // 里程碑,已发布,不可拆分
            this.getView().setVisible(Boolean.FALSE, TASKSPLIT);
        }
    }
    /**
     * 根据列表过滤条件设置项目、计划类型字段值
     *
     * @param listView
     */
    private void setProjectAndPlanTypeBylFilter(ListView listView) {
        // Only the first value of each filter is used. A missing, empty or blank filter leaves the
        // field unset.
        ControlFilters filters = listView.getControlFilters();
        List<Object> filterList = filters.getFilter(PROJECTID);
        if (filterList != null && filterList.size() > 0 && StringUtils.isNotEmpty(filterList.get(0).toString())) {
            long projectId = Long.parseLong(filterList.get(0).toString());
            this.getModel().setItemValueByID("projectnum", projectId);
            DynamicObject project = (DynamicObject) this.getModel().getValue("projectnum");
            if (project != null) {
                // Task defaults are copied from the project: scheattr to scheduletype, workdaytype
                // to timetype, jobcomppertype to percenttype and resballevel to priority.
                this.getModel().setValue("scheduletype", project.getString("scheattr"));
                this.getModel().setValue("timetype", project.getString("workdaytype"));
                this.getModel().setValue("percenttype", project.getString("jobcomppertype"));
                this.getModel().setValue("priority", project.getInt("resballevel"));
            }
        }
        List<Object> taskPtfilterList = filters.getFilter(TASKPLANTYPEID);
        if (taskPtfilterList != null && taskPtfilterList.size() > 0
                && StringUtils.isNotEmpty(taskPtfilterList.get(0).toString())) {
            long taskplantypeId = Long.parseLong(taskPtfilterList.get(0).toString());
            this.getModel().setItemValueByID("plantype", taskplantypeId);
        }
    }

    private IFormView getParentView() {
        // Resolves the view that opened this form by its parent page id, without running that
        // view's plugins.
        return this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IFormView parentView = this.getParentView();
        // Defaults are filled only when the task is created from a list view; other openers get
        // none of them.
        if (parentView instanceof ListView) {
            ListView listView = (ListView) parentView;
            // The gantt stores its filter string in a cache keyed by the list's page id. With no
            // entry, the list's control filters are used; otherwise the gantt helper fills the
            // fields.
            String filtersStr = (String) GanttBigObjectCache.get(listView.getPageId(), "filterStr");
            if (StringUtils.isEmpty(filtersStr)) {
                setProjectAndPlanTypeBylFilter(listView);
            } else {
                PmtsTaskValueHelper.setFilterValueToGanttTask(getModel(), parentView);
            }
            // Project defaults are applied again whichever path set the project, this time also
            // copying timeunit into durationunit.
            DynamicObject project = (DynamicObject) this.getModel().getValue("projectnum");
            if (project != null) {
                this.getModel().setValue("scheduletype", project.getString("scheattr"));
                this.getModel().setValue("timetype", project.getString("workdaytype"));
                this.getModel().setValue("percenttype", project.getString("jobcomppertype"));
                this.getModel().setValue("priority", project.getInt("resballevel"));
                this.getModel().setValue("durationunit",project.get("timeunit"));
            }

            // A WBS passed by the opener sets the WBS, its responsible org and person when they
            // are set, and the project's calendar. The project is read without a null check on
            // this path.
            if(this.getView().getFormShowParameter().getCustomParam("wbs") != null){
                long wbsId = Long.parseLong(this.getView().getFormShowParameter().getCustomParam("wbs").toString());
                this.getModel().setValue("wbs",wbsId);
                DynamicObject wbsObj = (DynamicObject) this.getModel().getValue("wbs");
                if (wbsObj.get("responsorg") != null){
                    this.getModel().setValue("responsorg",wbsObj.get("responsorg.id"));
                }
                if (wbsObj.get("responsperson") != null){
                    this.getModel().setItemValueByID("responsperson",wbsObj.get("responsperson.id"));
                }
                DynamicObject pjObj = (DynamicObject) this.getModel().getValue("projectnum");
                if (Objects.nonNull(pjObj.get("pjcale"))) {
                    DynamicObject calendarObj = pjObj.getDynamicObject("pjcale");
                    this.getModel().setValue("taskcalendar", calendarObj.getPkValue());
                }
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The close button and the tab share itemClick; several lookups share beforeF7Select.
        this.addItemClickListeners(PmtsTaskBillPlugin.BAR_CLOSE);
        // The predecessor, successor and calendar lookups are routed to beforeF7Select, so they
        // are blocked until a project is chosen.
        BasedataEdit preTask = this.getControl("prepositiontask");
        BasedataEdit postTask = this.getControl("postpositiontask");
        BasedataEdit carlendar = this.getControl("taskcalendar");
        if (preTask != null) {
            preTask.addBeforeF7SelectListener(this);
        }
        if (postTask != null) {
            postTask.addBeforeF7SelectListener(this);
        }
        if(carlendar != null){
            carlendar.addBeforeF7SelectListener(this);
        }
        // Tab tabap2 is read without a null check, so the form must contain it.
        Tab tab = this.getControl("tabap2");
        tab.addItemClickListener(this);
        // Responsible person also goes through beforeF7Select, which only applies the project
        // check to it.
        BasedataEdit rpctl = this.getControl("responsperson");
        if (rpctl != null) {
            rpctl.addBeforeF7SelectListener(this);
        }
        BasedataEdit ctlWBS = this.getControl("wbs");
        if (ctlWBS != null) {
            // The WBS lookup has its own handler: it needs a project, passes the formTask flag to
            // the list, and shows only WBS rows of that project.
            ctlWBS.addBeforeF7SelectListener(arg -> {
                DynamicObject project = (DynamicObject) this.getModel().getValue("projectnum");
                if (project == null) {
                    this.getView().showErrorNotification(ResManager.loadKDString("项目号不能为空。", "PmtsTaskBillPlugin_7", "mmc-pmts-formplugin"));
                    arg.setCancel(true);
                } else {
                    ListShowParameter showParam = (ListShowParameter) arg.getFormShowParameter();
                    showParam.setCustomParam("formTask", true);
                    arg.setFormShowParameter(showParam);
                    arg.addCustomQFilter(new QFilter("projectnum.id", "=", project.getPkValue()));
                }
            });
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Any lookup routed here is cancelled with a message while no project is chosen.
        if(Objects.isNull(this.getModel().getValue("projectnum"))){
            this.getView().showErrorNotification(ResManager.loadKDString("项目号不能为空。", "PmtsTaskBillPlugin_7", "mmc-pmts-formplugin"));
            event.setCancel(true);
            return;
        }
        DynamicObject project = (DynamicObject)this.getModel().getValue("projectnum");
        List<QFilter> filters = new ArrayList<>();
        QFilter filter = new QFilter("projectnum.id", "=", project.getPkValue());
        filters.add(filter);
        // A positive id means the task is already saved, so it is excluded from its own dependency
        // lists.
        if((Long)this.getModel().getValue("id") > 0L){
            QFilter filter2 = new QFilter("id", "!=", this.getModel().getValue("id"));
            filters.add(filter2);
        }
        DynamicObject plantype = (DynamicObject)this.getModel().getValue("plantype");
        QFilter planTypeQFilter= null;
        // Without a plan type, dependency lookups are limited only by project.
        if(plantype!=null){
            planTypeQFilter = new QFilter("plantype.id", "=",plantype.getLong("id"));
        }
        switch (event.getProperty().getName()){
            case "prepositiontask":
                // Hides tasks already chosen in other predecessor rows or in any successor row, so
                // one task is not listed twice or on both sides. The "not in" filter is added only
                // for a non-empty list.
                List<String> existNumberList = getExistNumberList("prepositiontaskentry", event.getProperty().getName(),"postpositiontaskentry", "postpositiontask");
                if(existNumberList.size() > 0){
                    QFilter qFilter = new QFilter("number", "not in", existNumberList);
                    filters.add(qFilter);
                }
                if(planTypeQFilter!=null){
                    filters.add(planTypeQFilter);
                }
                event.setCustomQFilters(filters);
                break;
            case "postpositiontask":
                // Same rule reversed: hides other successor rows and every predecessor row.
                List<String> existNumberList2 = getExistNumberList("postpositiontaskentry", event.getProperty().getName(), "prepositiontaskentry", "prepositiontask");
                if(existNumberList2.size() > 0){
                    QFilter qFilter = new QFilter("number", "not in", existNumberList2);
                    filters.add(qFilter);
                }
                if(planTypeQFilter!=null){
                    filters.add(planTypeQFilter);
                }
                event.setCustomQFilters(filters);
                break;
            // Responsible person and calendar get no extra filter here; they pass the project
            // check only.
            case "responsperson":
                break;
            default:
                break;

        }
    }

    private List<String> getExistNumberList(String entryName,String key, String otherEntryName,String otherKey) {
        // The current row is skipped so its own value can be picked again. Example: predecessor
        // rows A, B with row 1 current and successor row C give [A, C]. Duplicate numbers may
        // appear in the list.
        int row = this.getModel().getEntryCurrentRowIndex(entryName);
        DynamicObjectCollection entrys = this.getModel().getEntryEntity(entryName);
        DynamicObjectCollection otherEntrys = this.getModel().getEntryEntity(otherEntryName);
        List<String> existNumberList = new ArrayList<String>();
        for (int i = 0; i < entrys.size(); i ++){
            if(i != row){
                DynamicObject entry = entrys.get(i);
                DynamicObject object = entry.getDynamicObject(key);
                if(Objects.nonNull(object)){
                    existNumberList.add(object.getString("number"));
                }
            }
        }
        for (int i = 0; i < otherEntrys.size(); i ++){
            DynamicObject entry = otherEntrys.get(i);
            DynamicObject object = entry.getDynamicObject(otherKey);
            if(Objects.nonNull(object)){
                existNumberList.add(object.getString("number"));
            }
        }
        return existNumberList;
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if (StringUtils.equals(evt.getItemKey(), PmtsTaskBillPlugin.BAR_CLOSE)) {
            // Returns the refresh flag set by a successful save, or null if none, so the parent
            // knows whether to reload.
            this.getView().returnDataToParent(this.getPageCache().get("isRefresh"));
            this.getView().close();
        }else if (StringUtils.equals(evt.getItemKey(), TASKSPLIT)){
            // Split checks run in order: zero duration, missing plan dates, 100% progress, then
            // schedule type.
            BigDecimal plantime = (BigDecimal) getModel().getValue("plantime");
            if (plantime.compareTo(BigDecimal.ZERO)==0){
                this.getView().showTipNotification(ResManager.loadKDString("无工期任务不需拆分。","PmtsTaskBillPlugin_11", "mmc-fmm-formplugin"));
                return;
            }
            if (this.getModel().getValue(PLANSTARTDATE)==null||this.getModel().getValue(PLANENDDATE)==null){
                this.getView().showTipNotification(ResManager.loadKDString("任务计划开始日期或计划结束日期为空不能拆分。","PmtsTaskBillPlugin_12", "mmc-fmm-formplugin"));
                return;
            }
            BigDecimal finishpercent = (BigDecimal) getModel().getValue("finishpercent");
            //已完成
            if (finishpercent.compareTo(new BigDecimal(100))==0){
                this.getView().showTipNotification(ResManager.loadKDString("任务实际完成进度已达100%，无需拆分。","PmtsTaskBillPlugin_13", "mmc-fmm-formplugin"));
                return;
            }
            String scheduletype =(String) getModel().getValue("scheduletype");
            // Only type "1" opens the subsection form, modal and keyed by this task's id. Its
            // close is handled under TASKSPLIT. Type "3" shows a tip; other types do nothing.
            if (StringUtils.equals(scheduletype,"1")){
                BillShowParameter showParameter = new BillShowParameter();
                showParameter.setFormId("pmts_task_subsection");
                showParameter.setPkId(getModel().getValue("id"));
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCloseCallBack(new CloseCallBack(this, TASKSPLIT));
                this.getView().showForm(showParameter);
            } else if (StringUtils.equals(scheduletype,"3")){
                this.getView().showTipNotification(ResManager.loadKDString("里程碑不需拆分。","PmtsTaskBillPlugin_10", "mmc-fmm-formplugin"));
                return;
            }
        }
        // The import is matched on the operation key, not the item key, so it is checked
        // separately from the branches above.
        if (StringUtils.equals(evt.getOperationKey(), "import_doc")) {
            showProjectDocForm();
        }
    }

    /**
     * 显示项目交付件
     */
    private void showProjectDocForm() {
        // Opens a multi-select deliverables list. The project is read without a null check.
        ListShowParameter params = ShowFormHelper.createShowListForm("pmpd_projectdeliverables", true);
        DynamicObject project = (DynamicObject)this.getModel().getValue("projectnum");
        QFilter pjfilter = new QFilter("projectnum.id", "=",project.getLong("id"));
        // Lists only approved (C) deliverables of this task's project that are not yet synced to a
        // task and have entries of delivery type B.
        QFilter issyofilter = new QFilter("issyototask", "=", false);
        QFilter statusQF = new QFilter("billstatus", "=", "C");
        QFilter typeQF = new QFilter("entryentity.deliverytype", "=", "B");
        params.getListFilterParameter().getQFilters().add(issyofilter);
        params.getListFilterParameter().getQFilters().add(pjfilter);
        params.getListFilterParameter().getQFilters().add(statusQF);
        params.getListFilterParameter().getQFilters().add(typeQF);
        // The selection comes back under "importDevls" in closedCallBack.
        CloseCallBack callBack = new CloseCallBack(this, "importDevls");
        params.setCloseCallBack(callBack);
        this.getView().showForm(params);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // After save or submit, a non-empty sponsor marks the page for refresh. Pending
        // deleted-deliverable ids are cleared because beforeDoOperation has just passed them to
        // the operation.
        if ((args.getSource() instanceof Save) || (args.getSource() instanceof Submit)) {
            if(StringUtils.isNotEmpty(args.getOperationResult().getSponsor())){
                this.getPageCache().put("isRefresh", "isRefresh");
            }
            this.getPageCache().put(DELIVERABLES,"");
        } else if (args.getSource() instanceof Delete) {
            // Deletion notifies the parent at once, since the form's record is gone.
            this.getView().returnDataToParent("isRefresh");
        }
        if (!this.getModel().getValue("status").equals("B") && !this.getModel().getValue("status").equals("C")) {
            this.getView().setEnable(true, "addline_doc");
            this.getView().setEnable(true, "delline_doc");
            this.getView().setEnable(true, "addline_prev");
            this.getView().setEnable(true, "delline_prev");
            this.getView().setEnable(true, "addline_next");
            this.getView().setEnable(true, "delline_next");
        }
        else {
            this.getView().setEnable(false, "addline_doc");
            this.getView().setEnable(false, "delline_doc");
            this.getView().setEnable(false, "addline_prev");
            this.getView().setEnable(false, "delline_prev");
            this.getView().setEnable(false, "addline_next");
            this.getView().setEnable(false, "delline_next");
        }
    }

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        // 停顿数据清空
        getModel().getEntryEntity("stoptask_entry").clear();
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        switch (evt.getOperationKey()) {
            case "addline_doc":
                // Document numbers are built from the task number in getDocNumber, so adding a
                // document row is blocked until a number exists.
                FieldTip tips = new FieldTip(FieldTip.FieldTipsLevel.Error, FieldTip.FieldTipsTypes.notNull,
                        "number", ResManager.loadKDString("请先录入编码", "PmtsTaskBillPlugin_9", "mmc-pmts-formplugin"));
                if (!StringUtils.isNotBlank((String)this.getModel().getValue("number"))) {
                    this.getView().showFieldTip(tips);
                    evt.setCancel(true);
                }
                else{
                    // A success tip replaces any earlier "enter number" error on the field.
                    tips.setSuccess(true);
                    this.getView().showFieldTip(tips);
                }
        }

        super.beforeItemClick(evt);
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        if (e.getEntryProp().getName().equals("documententry")) {
            if (e.getRowDataEntities().length > 0) {
                // Only the first of the added rows is handled.
                int rowindex = e.getRowDataEntities()[0].getRowIndex();
                // A new document row gets a generated docnumber.
                String number = getDocNumber(rowindex);
                this.getModel().setValue("docnumber",number,rowindex);
            }
        } else if (e.getEntryProp().getName().equals("hmresourcesentity")) {
            if (e.getRowDataEntities().length > 0) {
                int rowindex = e.getRowDataEntities()[0].getRowIndex();
                // A new resource row gets editability that matches its default hstype.
                changeHsType("", getModel().getValue("hstype",rowindex), rowindex);
            }
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        // Removing a resource row changes the planned-hours total.
        if (e.getEntryProp().getName().equals("hmresourcesentity")){
            sumPlantime();
        }
    }

    private String getDocNumber(int rowindex) {
        String number = "";
        StringBuilder docnumber = new StringBuilder();
        // Format is upper-cased task number, "-WD-", then the 1-based row position padded to six
        // digits. Example: "t01" at row index 2 gives "T01-WD-000003".
        docnumber.append(StringUtils.upperCase(this.getModel().getValue("number").toString())).append("-WD-").append(String.format("%06d", rowindex + 1));
        number = docnumber.toString();
        int size = this.getModel().getEntryEntity("documententry").size();
        List<String> docNumbers = new ArrayList<String>(10);
        for (int i=0;i<size;i++){
            docNumbers.add(this.getModel().getValue("docnumber",i).toString());
        }
        if (!docNumbers.isEmpty()){
            // If any row already holds that number, the next position is tried recursively.
            // Example: "T01-WD-000003" taken gives "T01-WD-000004", until a free one is found.
            if (docNumbers.contains(docnumber.toString())){
                rowindex ++;
                number = getDocNumber(rowindex);
            }
        }
        return number;
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);
        // Deleted document rows that came from a deliverable (deliverablesid > 0) have their ids
        // added to the ids kept from earlier deletions. The set is stored as JSON so save or
        // submit can pass it on.
        if (e.getEntryProp().getName().endsWith("documententry")) {
            Set dvlIds = new HashSet();
            if (StringUtils.isNotBlank(this.getPageCache().get(DELIVERABLES))) {
                // 保留之前删除行的交付物
                dvlIds.addAll(SerializationUtils.fromJsonString(this.getPageCache().get(DELIVERABLES), Set.class));
            }
            for (int index : e.getRowIndexs()) {
                long dvlId = (Long)this.getModel().getValue("deliverablesid", index);
                if(dvlId > 0){
                    dvlIds.add(dvlId);
                }
            }
            if(!dvlIds.isEmpty()){
                this.getPageCache().put(DELIVERABLES, SerializationUtils.toJsonString(dvlIds));
            }else{
                // An empty set is stored as "", which the save path treats as nothing pending.
                this.getPageCache().put(DELIVERABLES,"");
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        // The source is cast to FormOperate for every operation, not only save and submit.
        FormOperate formOperate = (FormOperate) e.getSource();
        if ((e.getSource() instanceof Save) || (e.getSource() instanceof Submit)) {
            if(StringUtils.isNotBlank(this.getPageCache().get(DELIVERABLES))){
                DefaultEntityOperate op = (DefaultEntityOperate) e.getSource();
                // Deleted deliverable ids go to the operation as variable "delIds"; the parent
                // page id goes as "pageId".
                op.getOption().setVariableValue("delIds", this.getPageCache().get(DELIVERABLES));
            }
            formOperate.getOption().setVariableValue("pageId", this.getParentView().getPageId());

            // 复制出来的数据，执行保存时将序号复位为0
            Boolean iscopy = (Boolean)formOperate.getView().getFormShowParameter().getCustomParam("iscopy");
            // A copied task (iscopy param) has its order number reset to 0 on save.
            if(iscopy != null && iscopy){
                this.getModel().setValue("orderno", 0);
            }
            //动态判断名称字段是否必填
            OrmLocaleValue value = (OrmLocaleValue)this.getModel().getValue("name");
            boolean isMustInput = true;
            // The name is mandatory only when every language value is blank. The save is cancelled
            // in that case, and the field's mandatory flag is set either way.
            for(String s : value.values()){
                if(StringUtils.isNotBlank(s)){
                    isMustInput =false;
                    break;
                }
            }
            ControlsUtil.setCtrlMustInput(this.getView(), "name", "", isMustInput);
            if(isMustInput){
                e.setCancel(true);
            }
            Long id = (Long)this.getModel().getValue("id");
            // For a stored task, release status is read from the database rather than the form.
            // Released ("1") tasks cannot be saved or submitted, and the tip names the blocked
            // action.
            if(id != 0){
                DynamicObject task = QueryServiceHelper.queryOne("pmts_task", "releasestatus",
                        new QFilter[] { new QFilter("id", "=", this.getModel().getValue("id")) });
                if(task != null){
                    String releasestatus = task.getString("releasestatus");
                    if(StringUtils.equals(releasestatus, "1")){
                        e.setCancel(true);
                        String action = (e.getSource() instanceof Save) ?
                                ResManager.loadKDString("保存", "OperateEnum_0", "bd-mpdm-common"):
                                ResManager.loadKDString("提交", "OperateEnum_1", "bd-mpdm-common");
                        this.getView().showTipNotification(ResManager.loadKDString(String.format("已发布的任务不能%s。", action),
                                "PmtsTaskBillPlugin_16", "mmc-fmm-formplugin"));
                    }
                    return;
                }
            }

        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent ce) {
        super.closedCallBack(ce);
        // Each selected deliverable with entries has its id recorded. Every type-B entry then
        // becomes a new document row marked isfrompd, linked by deliverablesid, and stamped with
        // the current date and user.
        if(ce.getActionId().equals("importDevls") && Objects.nonNull(ce.getReturnData())){
            ORM.create();
            ListSelectedRowCollection rows = (ListSelectedRowCollection)ce.getReturnData();
            Object[] pks = rows.getPrimaryKeyValues();
            List<String> addDelsIds = new ArrayList<String>(8);
            DynamicObject[] deliverables = BusinessDataServiceHelper.load("pmpd_projectdeliverables",
                    "issyototask,task,entryentity,entryentity.attachment," +
                            "entryentity.filename,entryentity.deliverytype",new QFilter[] {
                    new QFilter("id", "in", pks)
            });
            for(DynamicObject deliverable : deliverables){
                DynamicObjectCollection entrys = deliverable.getDynamicObjectCollection("entryentity");
                if (!entrys.isEmpty()){
                    addDelsIds.add(deliverable.getString("id"));
                }
                for(DynamicObject entry : entrys){
                    boolean typeB = entry.getString("deliverytype").equals("B");
                    if(!typeB){
                        continue;
                    }
                    DynamicObjectCollection atts = (DynamicObjectCollection)entry.get("attachment");
                    Map<String, DynamicObjectType> type = getTaskAttachMentType();
                    int index = getModel().createNewEntryRow("documententry");
                    this.getModel().setValue("docname",entry.get("filename"), index);
                    this.getModel().setValue("isfrompd",true, index);
                    this.getModel().setValue("deliverablesid",deliverable.getPkValue(), index);
                    this.getModel().setValue("uploaddate", new Date(), index);
                    this.getModel().setValue("uploadperson", RequestContext.get().getCurrUserId(), index);

                    MulBasedataDynamicObjectCollection docatts = (MulBasedataDynamicObjectCollection)this.getModel().getValue("attachment", index);
                    // Attachments are copied as new attachment rows with fresh FPKIDs that point
                    // to the same base data, so the files are shared and the rows are new.
                    atts.forEach(att -> {
                        DynamicObject taskAtt = newDynamicObject(type.get("attachment"));
                        taskAtt.set("FPKID", genLongId(type.get("attachment")));
                        taskAtt.set("fbasedataid", att.get("fbasedataid"));
                        taskAtt.set("fbasedataid_id", att.get("fbasedataid_id"));
                        docatts.add(taskAtt);
                    });
                    this.getView().updateView("attachment", index);
                }
            }
            if(!addDelsIds.isEmpty()){
                // Ids of imported deliverables that have entries are kept in the page cache under
                // "addIds".
                this.getPageCache().put("addIds", SerializationUtils.toJsonString(addDelsIds));
            }
        }else if(ce.getActionId().equals(TASKSPLIT) && Objects.nonNull(ce.getReturnData())){
            // The subsection form returns "empty" when no segments remain, which re-enables the
            // plan dates and duration; any other return locks them, matching afterBindData.
            this.getView().setEnable(StringUtils.equals(ce.getReturnData().toString(),"empty")?Boolean.TRUE:Boolean.FALSE,PLANSTARTDATE,PLANENDDATE,"plantime");
        }
    }

    // 按实体类型创建动态对象
    private DynamicObject newDynamicObject(DynamicObjectType type) {
        // Builds a blank row of the given entity type for the document attachment list.
        ORM orm = ORM.create();
        return orm.newDynamicObject(type);
    }

    private long genLongId(DynamicObjectType type) {
        // Produces a new long primary key for a row of the given type.
        ORM orm = ORM.create();
        return orm.genLongId(type);
    }

    // 获取项目任务文档、文档附件实体类型
    private Map<String, DynamicObjectType> getTaskAttachMentType() {
        // Walks the task metadata to find the document entry's row type and its attachment field's
        // item type, under keys "documententry" and "attachment". A key is missing if the metadata
        // lacks that property.
        Map<String, DynamicObjectType> typeMap = new HashMap<String, DynamicObjectType>();
        MainEntityType pmtsType = MetadataServiceHelper.getDataEntityType("pmts_task");
        EntryProp docentry;
        DynamicObjectType attType = null;
        for (IDataEntityProperty prop : pmtsType.getProperties()) {
            if (prop.getName().equals("documententry")) {
                docentry = (EntryProp)prop;
                DynamicObjectType docType = docentry.getDynamicCollectionItemPropertyType();
                typeMap.put("documententry", docType);
                for (IDataEntityProperty subprop : docType.getProperties()) {
                    if (subprop.getName().equals("attachment")) {
                        AttachmentProp attprop = (AttachmentProp)subprop;
                        attType = attprop.getDynamicCollectionItemPropertyType();
                        typeMap.put("attachment", attType);
                    }
                }
            }
        }
        return typeMap;
    }
}
