/*
 * Drives a project bill form by setting up defaults on a new bill and keeping derived fields,
 * limits and links in step while it is edited. On a new bill it takes the creating org's default
 * calendar and seeds six hour-type rows. On binding it recomputes the expected, plan and real
 * periods from date pairs and the chosen time unit. Clicks on the contract and order number fields
 * open filtered lists, and closedCallBack writes the chosen row into the current "entryentity"
 * row, matched by the action id set when the list was opened. Before save and submit it enforces
 * the weight-variance attachment rule and passes the creating org to the operation; after a
 * successful operation it refreshes the form, or closes it after a delete.
 */
package kd.pmc.pmpd.formplugin.bill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmc.pmpd.common.util.DateTimeFieldUtils;
import kd.pmc.pmpd.common.util.TimeUnitUtils;

/**
 * The plugin is its own click and F7 listener, so beforeClick and beforeF7Select fire only for the
 * controls registered in registerListener.
 */
public class ProjectPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void afterCreateNewData(EventObject e){
        super.afterCreateNewData(e);
        // When a creating org is set, a pmbd_calendar row for that org with isfault true is looked
        // up and its id is stored in pjcale; if no calendar matches, pjcale keeps its value.
        Object pjOrg = this.getModel().getValue("createorg");
        if(Objects.nonNull(pjOrg)) {
            DynamicObject orgObj = (DynamicObject)pjOrg;
            QFilter orgQF = new QFilter("createorg", "=", orgObj.getPkValue());
            QFilter isdfQF = new QFilter("isfault", "=", Boolean.TRUE);
            //获取默认的日历，并进行设置
            DynamicObject cldObj = QueryServiceHelper.queryOne("pmbd_calendar", "id", new QFilter[] {orgQF, isdfQF});
            if(Objects.nonNull(cldObj)) {
                this.getModel().setValue("pjcale", cldObj.getLong("id"));
            }
        }
        String formId = this.getView().getFormShowParameter().getFormId();
        // Only bills opened through the pmpd_fixproject form get project type B; other form ids
        // leave the type as created.
        if(StringUtils.equals("pmpd_fixproject",formId)){
            this.getModel().setValue("projecttype", "B");
        }
        // afterBindData seeds hour rows only when the hour entry is empty, so rows made here are
        // not added again there.
        setWorkTimeTab();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both number text fields get click listeners so beforeClick can open a selection list for
        // them; filescheme gets an F7 listener so its list can be narrowed by customer.
        TextEdit saleconstractno = this.getControl("saleconstractno");
        saleconstractno.addClickListener(this);
        TextEdit saleorderno = this.getControl("saleorderno");
        saleorderno.addClickListener(this);
        BasedataEdit fileScheme = this.getControl("filescheme");
        fileScheme.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        // The clicked control's key picks which list to open; any other key does nothing here.
        String key = ((Control)evt.getSource()).getKey();
        if (StringUtils.equals("saleconstractno", key)) {
            showContractF7();
        } else if (StringUtils.equals("saleorderno", key)) {
            showSaleOrderF7();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        Object returnData = event.getReturnData();
        // The target row is whichever entryentity row is current when the list closes, not when it
        // was opened.
        int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        if (StringUtils.equals("saleconstractno", actionId)) {
            // A null return leaves the row unchanged.
            if (returnData == null) {
                return;
            }
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection)returnData;
            // Only the first selected row is used; any further rows are ignored.
            ListSelectedRow listSelectedRow = selectedRows.get(0);
            // Key, number and name go into the same row, and the stored key is what showContractF7
            // later excludes from the list.
            this.getModel().setValue("saleconstract", listSelectedRow.getPrimaryKeyValue(), rowIndex);
            this.getModel().setValue("saleconstractno", listSelectedRow.getNumber(), rowIndex);
            this.getModel().setValue("saleconstractname", listSelectedRow.getName(), rowIndex);
        } else if (StringUtils.equals("saleorderno", actionId)) {
            if (returnData == null) {
                return;
            }
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection)returnData;
            ListSelectedRow listSelectedRow = selectedRows.get(0);
            // Orders store only key and number; no name field is written for them.
            this.getModel().setValue("saleorder", listSelectedRow.getPrimaryKeyValue(), rowIndex);
            this.getModel().setValue("saleorderno", listSelectedRow.getNumber(), rowIndex);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        FormOperate operate = (FormOperate)evt.getSource();
        String operateKey = operate.getOperateKey();
        // Save first puts the creating org into the operation option and then checks the
        // attachment rule; submit only checks the rule; delete only passes the creating org, under
        // a different variable name.
        switch (operateKey) {
            case "save":
                this.save(evt);
                this.checkData(evt);
                break;
            case "submit":
                this.checkData(evt);
                break;
            case "delete":
                this.delete(evt);
            default:
                break;
        }
    }

    /**
     * 复制后清空关联分录（销售合同、销售订单等）
     */
    @Override
    public void afterCopyData(EventObject e){
        super.afterCopyData(e);
        this.getModel().deleteEntryData("entryentity");
        this.getModel().deleteEntryData("entryentity1");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //工期计算
        this.calculatePeriod();
        //清空修改状态
        this.getModel().setDataChanged(false);
        //设置日期字段的默认最小可选日期
        this.initDateTimeFields();
        // 来源单为资源计划自动带出的单据区分
        Object sourcebilltype = this.getModel().getValue("sourcebilltype",0);
        // Only row 0 of sourcebilltype is read; when its number is pmpd_resourceplan, the org,
        // expected dates, time unit, estimated period and row 0's customer are locked, any other
        // type unlocks them, and a missing type leaves them as they are.
        if(sourcebilltype!=null){
            DynamicObject billType  = (DynamicObject) sourcebilltype;
            boolean isPlan = StringUtils.equals("pmpd_resourceplan", billType.getString("number"));
            this.getView().setEnable(!isPlan, "createorg","expstartdate","expfinshdate","timeunit","estperiod");
            this.getView().setEnable(!isPlan, 0,"entrycustomer");
        }
        // Seeding only an empty hour entry keeps the rows of a stored bill from being added twice.
        int hourRowCount = this.getModel().getEntryRowCount("entryentity_hour");
        if(hourRowCount == 0) {
            /*初始化工时tab*/
            setWorkTimeTab();
        }
        //设置结束时间的起始时间日期
        setSupEndDate();
        //给颜色标签设置背景色
        fillColor(true);
    }

    /**
     * The operation is cancelled with a tip only when weight variance is ticked and the attachment
     * panel holds no files; with the flag off, attachments are not checked.
     */
    private void checkData(BeforeDoOperationEventArgs evt) {
        AttachmentPanel attachmentPanel = (AttachmentPanel)this.getView().getControl("attachmentpanelap");
        List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
        boolean weightvariant = (boolean)this.getModel().getValue("weightvariant");
        if (weightvariant && attachmentData.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请上传重量差异附件。", "ProjectAttachmentValidator_0", "mmc-fmm-opplugin", new Object[0]));
            evt.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        FormOperate operate = (FormOperate)evt.getSource();
        String operateKey = operate.getOperateKey();
        // A successful delete closes the form, while a successful save or submit runs refresh so
        // the view shows the stored values; failed operations change nothing here.
        switch (operateKey) {
            case "delete":
                if (evt.getOperationResult().isSuccess()) {
                    this.getView().close();
                }
                break;
            case "save":
            case "submit":
                if(evt.getOperationResult().isSuccess()) {
                    this.getView().invokeOperation("refresh");
                }
                break;
            default:
        }
    }

    /**
     * @Description  删除前执行操作设置创建组织
     * @Param [evt]
     **/
    private void delete(BeforeDoOperationEventArgs evt) {
        updateUseOrg(evt, "createOrg");
    }

    /**
     * @Description  保存前执行操作设置使用组织
     * @Param [evt]
     **/
    private void save(BeforeDoOperationEventArgs evt) {
        updateUseOrg(evt,"useOrgID");
    }

    /**
     * Writes the creating org's key into the operation option under the given name, but only when
     * an org is set and useOrgID is still empty. Because the test always reads useOrgID, a value
     * already there stops both save and delete from writing. Example: with org key 100 and no
     * useOrgID, save sets useOrgID to "100" and delete sets createOrg to "100".
     */
    private void updateUseOrg(BeforeDoOperationEventArgs evt,String key){
        FormOperate operate = (FormOperate)evt.getSource();
        OperateOption opt = operate.getOption();
        DynamicObject createOrgObj = (DynamicObject)getModel().getValue("createorg");
        String curUseOrgID = opt.getVariableValue("useOrgID", "");
        if(StringUtils.isNotBlank(createOrgObj) && StringUtils.isEmpty(curUseOrgID)) {
            opt.setVariableValue(key, String.valueOf(createOrgObj.getPkValue()));
            // setOption hands the edited option back to the operation.
            operate.setOption(opt);
        }
    }


    /**
     * 界面关闭前去掉属性层次、完全名称、长编号的修改状态
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        IDataModel dm = this.getModel();
        // Without a model there are no flags to clear, so closing goes on untouched.
        if (dm == null) {
            return;
        }

        // Clearing the business-changed flag of these header fields keeps them from counting as
        // user edits when the close checks for changes.
        int ordinal = dm.getProperty("fullname").getOrdinal();
        dm.getDataEntity().getDataEntityState().setBizChanged(ordinal, false);
        ordinal = dm.getProperty("longnumber").getOrdinal();
        dm.getDataEntity().getDataEntityState().setBizChanged(ordinal, false);
        ordinal = dm.getProperty("level").getOrdinal();
        dm.getDataEntity().getDataEntityState().setBizChanged(ordinal, false);

        // Hour type texts are written by setWorkTimeTab rather than typed, so their flag is
        // cleared on every hour row.
        DynamicObjectCollection entryentity_hour = dm.getDataEntity(true).getDynamicObjectCollection("entryentity_hour");
        ordinal = entryentity_hour.getDynamicObjectType().getProperty("hourtype").getOrdinal();
        for (DynamicObject entry : entryentity_hour) {
            entry.getDataEntityState().setBizChanged(ordinal, false);
        }

        // Contract and order keys are written by closedCallBack, so their flags are cleared in
        // each entryentity row as well.
        DynamicObjectCollection entryentity = dm.getDataEntity(true).getDynamicObjectCollection("entryentity");
        for (DynamicObject entry : entryentity) {
            // 销售合同
            ordinal = entryentity.getDynamicObjectType().getProperty("saleconstract").getOrdinal();
            entry.getDataEntityState().setBizChanged(ordinal, false);
            // 销售订单
            ordinal = entryentity.getDynamicObjectType().getProperty("saleorder").getOrdinal();
            entry.getDataEntityState().setBizChanged(ordinal, false);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        // A new org reruns the default-calendar lookup; if that org has no default calendar,
        // pjcale keeps the previous org's calendar.
        if(propertyName.equals("createorg")){
            //拿到组织
            Object pjOrg = this.getModel().getValue("createorg");
            if(Objects.nonNull(pjOrg)) {
                DynamicObject orgObj = (DynamicObject)pjOrg;
                QFilter orgQF = new QFilter("createorg", "=", orgObj.getPkValue());
                QFilter isdfQF = new QFilter("isfault", "=", Boolean.TRUE);
                //获取默认的日历，并进行设置
                DynamicObject cldObj = QueryServiceHelper.queryOne("pmbd_calendar", "id", new QFilter[] {orgQF, isdfQF});
                if(Objects.nonNull(cldObj)) {
                    this.getModel().setValue("pjcale", cldObj.getLong("id"));
                }
            }
        } else if(propertyName.equals("expstartdate")
                || propertyName.equals("expfinshdate")
                ||propertyName.equals("planstartdate")
                || propertyName.equals("planfinshdate")
                ||propertyName.equals("realstartdate")
                || propertyName.equals("realfinshdate")
                ||propertyName.equals("timeunit")){
            //工期计算
            this.calculatePeriod();
        } else if(propertyName.equals("jobcodepreincre")) {
            // A cleared jobcodepreincre is set back to 0; if that set fires this handler again,
            // the value is no longer null and the chain stops.
            ChangeData changeData = e.getChangeSet()[0];
            Object newValue = changeData.getNewValue();
            if (newValue == null) {
                this.getModel().setValue("jobcodepreincre", 0);
            }
        } else if(StringUtils.equals("difsupbegindate", propertyName)) {
            // 开始日期变化，重新设置结束日期的可选范围
            setSupEndDate();
        } else if(StringUtils.equals("difsupenddate", propertyName)) {
            // 结束日期变化，重新设置开始日期的可选范围
            setSupEndDate();
        } else if(StringUtils.equals("labelcolor",propertyName)) {
            // 标签颜色修改，给按钮填充背景色
            fillColor(false);
        }
    }

    /**
     * 设置默认结束时间和开始时间限制
     */
    private void setSupEndDate() {
        // Each date bounds the other picker: begin becomes the end field's minimum and end becomes
        // the begin field's maximum. Example: begin on the 10th and end on the 20th give an end
        // minimum of the 10th and a begin maximum of the 20th. With both dates empty, limits set
        // earlier stay in place.
        Date supbegindate = (Date)this.getModel().getValue("difsupbegindate");
        Date supenddate = (Date)this.getModel().getValue("difsupenddate");
        if(supbegindate != null && supenddate != null) {
            DateTimeEdit endDateEdit = this.getControl("difsupenddate");
            endDateEdit.setMinDate(supbegindate);
            DateTimeEdit beginDateEdit = this.getControl("difsupbegindate");
            beginDateEdit.setMaxDate(supenddate);
        } else if (supbegindate == null && supenddate != null) {
            DateTimeEdit beginDateEdit = this.getControl("difsupbegindate");
            beginDateEdit.setMaxDate(supenddate);
        } else if (supbegindate != null && supenddate == null) {
            DateTimeEdit endDateEdit = this.getControl("difsupenddate");
            endDateEdit.setMinDate(supbegindate);
        }
    }

    /**
     * All three periods are recomputed on every call, even when only one date changed; a pair
     * missing either date gets 0. The period fields are not in propertyChanged's list, so setting
     * them does not call back here.
     */
    private void calculatePeriod() {
        Date expstartdate = (Date)this.getModel().getValue("expstartdate");
        Date expfinshdate = (Date)this.getModel().getValue("expfinshdate");
        Date planstartdate = (Date)this.getModel().getValue("planstartdate");
        Date planfinshdate = (Date)this.getModel().getValue("planfinshdate");
        Date realstartdate = (Date)this.getModel().getValue("realstartdate");
        Date realfinshdate = (Date)this.getModel().getValue("realfinshdate");
        if(expstartdate!= null&&expfinshdate!=null){
            BigDecimal estperiod=daysBetween(expstartdate,expfinshdate);
            this.getModel().setValue("estperiod",estperiod);
        }else{
            this.getModel().setValue("estperiod",BigDecimal.ZERO);
        }
        if(planstartdate!= null&&planfinshdate!=null){
            BigDecimal planperiod=daysBetween(planstartdate,planfinshdate);
            this.getModel().setValue("planperiod",planperiod);
        }else{
            this.getModel().setValue("planperiod",BigDecimal.ZERO);
        }
        if(realstartdate!= null&&realfinshdate!=null){
            BigDecimal realperiod=daysBetween(realstartdate,realfinshdate);
            this.getModel().setValue("realperiod",realperiod);
        }else{
            this.getModel().setValue("realperiod",BigDecimal.ZERO);
        }
    }

    /**
     * The result is in the chosen time unit, worked out by TimeUnitUtils.calPeriod from the unit's
     * number; with no time unit it is 0, so all periods stay 0 until a unit is chosen.
     */
    private BigDecimal daysBetween(Date startdate,Date finshdate){
        DynamicObject timeunit = (DynamicObject)this.getModel().getValue("timeunit");
        BigDecimal period= BigDecimal.ZERO;
        if(timeunit!=null){
            String timeUnitNo = timeunit.getString("number");
            period = TimeUnitUtils.calPeriod(timeUnitNo,startdate,finshdate);
        }
        return period;
    }

    /**
     * Six rows are created in one batch and the labels are then written to rows 0 to 5 by index,
     * so the list order fixes which row holds which hour type.
     */
    private void setWorkTimeTab() {
        List<String> hourTypeList = new ArrayList(8);
        hourTypeList.add(ResManager.loadKDString("预估工时", "ProjectPlugin_10", "mmc-fmm-formplugin", new Object[0]));
        hourTypeList.add(ResManager.loadKDString("实际报钟工时", "ProjectPlugin_12", "mmc-fmm-formplugin", new Object[0]));
        hourTypeList.add(ResManager.loadKDString("有效报钟工时", "ProjectPlugin_13", "mmc-fmm-formplugin", new Object[0]));
        hourTypeList.add(ResManager.loadKDString("合同工时", "ProjectPlugin_14", "mmc-fmm-formplugin", new Object[0]));
        hourTypeList.add(ResManager.loadKDString("额外工时", "ProjectPlugin_15", "mmc-fmm-formplugin", new Object[0]));
        hourTypeList.add(ResManager.loadKDString("售卖工时", "ProjectPlugin_11", "mmc-fmm-formplugin", new Object[0]));
        this.getModel().batchCreateNewEntryRow("entryentity_hour", hourTypeList.size());

        for(int i = 0; i < hourTypeList.size(); ++i) {
            this.getModel().setValue("hourtype", hourTypeList.get(i), i);
        }

    }

    /**
     * The list shows contracts with billstatus C and validstatus B, only for the bill's customer
     * when one is set, and leaves out contracts already in entryentity. Rows with key 0 hold no
     * contract and are skipped, and the not-in filter is added only when at least one real key
     * remains. The "saleconstractno" action id routes the pick to closedCallBack.
     */
    private void showContractF7() {
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("conm_salcontractf7", false);
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "saleconstractno"));
        QFilter filter = (new QFilter("billstatus", "=", "C")).and("validstatus", "=", "B");
        List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
        filters.add(filter);
        DynamicObject customer = (DynamicObject)this.getModel().getValue("customer");
        if (customer != null) {
            filters.add(new QFilter("customer", "=", customer.getPkValue()));
        }

        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (!entryEntity.isEmpty()) {
            Object[] pkIds = entryEntity.stream().filter((dynamicObject) -> {
                return dynamicObject.getLong("saleconstract") != 0L;
            }).map((dynamicObject) -> {
                return dynamicObject.get("saleconstract");
            }).toArray();
            if (pkIds.length > 0) {
                filters.add(new QFilter("id", "not in", pkIds));
            }
        }

        this.getView().showForm(listShowParameter);
    }

    /**
     * Orders are limited to billstatus C and exclude those already linked in entryentity, in the
     * same way as contracts, but no customer filter is applied.
     */
    private void showSaleOrderF7() {
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("sm_salorder_f7", false);
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "saleorderno"));
        QFilter filter = new QFilter("billstatus", "=", "C");
        List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
        filters.add(filter);
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (!entryEntity.isEmpty()) {
            Object[] pkIds = entryEntity.stream().filter((dynamicObject) -> {
                return dynamicObject.getLong("saleorder") != 0L;
            }).map((dynamicObject) -> {
                return dynamicObject.get("saleorder");
            }).toArray();
            if (pkIds.length > 0) {
                filters.add(new QFilter("id", "not in", pkIds));
            }
        }

        this.getView().showForm(listShowParameter);
    }

    /**
     * @Description 给按钮设置颜色背景色
     * @param init 是否初始化事件，为true且未设置颜色时不处理
     **/
    private  void  fillColor(boolean init) {
        // On bind with no label color nothing is sent, keeping the button as it is; after a change
        // to empty, a null bc is sent to btn_color; otherwise bc is the label's color value.
        DynamicObject labelColor = (DynamicObject) this.getModel().getValue("labelcolor");
        String color = null;
        if(labelColor == null) {
            if(init) {
                return;
            }
        } else {
            color = labelColor.getString("color");
        }
        Map<String, Object> params = new HashMap<>(2);
        params.put("bc", color);
        this.getView().updateControlMetadata("btn_color", params);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // With a customer set, only that customer's file schemes are listed; without one, only
        // schemes that have no customer.
        String name = event.getProperty().getName();
        if (StringUtils.equals("filescheme", name)){
            ListShowParameter listShowParameter = (ListShowParameter)event.getFormShowParameter();
            DynamicObject customer = (DynamicObject)this.getModel().getValue("customer");
            QFilter qFilter = new QFilter("customer", "is null", "");
            if (customer != null){
                qFilter = new QFilter("customer", "=", customer.getPkValue());
            }
            listShowParameter.getListFilterParameter().getQFilters().add(qFilter);
        }
    }

    /**
     * Start and end keys go to the same helper in two calls; preschedate is a start field with no
     * end field paired in this list.
     */
    protected void initDateTimeFields() {
        IFormView formView = this.getView();
        List<String> startKeys = new ArrayList(8);
        startKeys.add("expstartdate");
        startKeys.add("planstartdate");
        startKeys.add("realstartdate");
        startKeys.add("preschedate");
        DateTimeFieldUtils.setDefaultMinSelectedDate(formView, startKeys);
        List<String> endKeys = new ArrayList(8);
        endKeys.add("expfinshdate");
        endKeys.add("planfinshdate");
        endKeys.add("realfinshdate");
        DateTimeFieldUtils.setDefaultMinSelectedDate(formView, endKeys);
    }
}
