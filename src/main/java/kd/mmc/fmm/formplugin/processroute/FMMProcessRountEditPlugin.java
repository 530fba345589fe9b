/*
 * Extends the process-route editor with rules for lookup pickers, field mirroring and tax-based
 * price recalculation. Registration makes the plugin the before-select listener on several lookup
 * fields, and beforeF7Select then narrows each picker's list according to the control key.
 * propertyChanged copies edits from the display grid "processentry1" and the header fields into
 * the stored entry "processentry". Per display row it finds the stored row index in "row3", and
 * for header fields it uses "row1"; it also clears fields that depend on the changed one. Tab
 * selection, toolbar operations and row clicks fill the config-rule page header through
 * showDataRulePage. That method records the stored and displayed row indices in "row10" and
 * "row11", and setIsConfRuleValue later reads them to flag the right rows.
 */
package kd.mmc.fmm.formplugin.processroute;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bd.mpdm.common.utils.AppParameterPurHelper;
import kd.bd.mpdm.formplugin.routebasedata.MPDMProcessRouteEdilt;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.mmc.fmm.common.util.EntrustOrgHelper;

/**
 * Inherits route editing from the base editor and adds its own handling on top of each overridden
 * event. Each override calls super first, except beforeClosed, so the base behaviour runs before
 * the extra rules.
 */
public class FMMProcessRountEditPlugin extends MPDMProcessRouteEdilt
  implements BeforeF7SelectListener{
    /**
     * Keys of model properties and form controls that are used in several places below.
     */
    public static final String PRO_UNIT = "unit";
    public static final String PRO_HEADUNIT = "headunit";
    public static final String PRO_OPERATIONUNIT = "operationunit";
    public static final String PRO_BOMVERSION = "bomversion";
    public static final String PRO_MATERIAL = "material";
    private static final String PRO_RESOURCE = "resource";
    public static final String KEY_BOM_MATERIAL = "material.masterid";
    public static final String PRO_REFERENCE = "reference";
    public static final String PRO_OUTPUT = "output";
    public static final String PRO_INPUT = "input";

    /**
     * Header purchase-group field, set from the selected purchaser's operator group in
     * handlePurchaser.
     */
    public static final String PRO_PURCHASEGROUP5 = "purchasegroup5";

  @Override
  public void registerListener(EventObject e) {
      super.registerListener(e);
      // The bomversion, resource and workstation1 controls are cast and used without a null check,
      // so the form is expected to contain them. The four controls after them are optional and are
      // only registered when present.
      BasedataEdit bom = (BasedataEdit) getView().getControl(PRO_BOMVERSION);
    bom.addBeforeF7SelectListener(this);
    BasedataEdit resource = (BasedataEdit) getView().getControl(PRO_RESOURCE);
    resource.addBeforeF7SelectListener(this);
    BasedataEdit edit = (BasedataEdit) getView().getControl("workstation1");
    edit.addBeforeF7SelectListener(this);
      BasedataEdit supplier5Edit = (BasedataEdit) getView().getControl("supplier5");
      if( supplier5Edit != null )
      {
        supplier5Edit.addBeforeF7SelectListener(this);
      }
      BasedataEdit purchaser5Edit = (BasedataEdit) getView().getControl("purchaser5");
      if( purchaser5Edit != null )
      {
        purchaser5Edit.addBeforeF7SelectListener(this);
      }


      BasedataEdit configcode = (BasedataEdit) getView().getControl("configcode");
      if( configcode != null ) {
          configcode.addBeforeF7SelectListener(this);
      }

      BasedataEdit configruleid = (BasedataEdit) getView().getControl("configruleid");
      if( configruleid != null ) {
          configruleid.addBeforeF7SelectListener(this);
      }

  }

  @Override
  public void beforeF7Select(BeforeF7SelectEvent e) {
    super.beforeF7Select(e);
    // Every registered control is a BasedataEdit, so its key tells which picker is opening.
    BasedataEdit basedataEdit = (BasedataEdit) e.getSource();
    String key = basedataEdit.getKey();//获取控件key
    if (PRO_BOMVERSION.equals(key)) {
        // The status and enable conditions are applied together with the material condition below.
        QFilter sFilter = new QFilter("status", "=", "C");
        QFilter eFilter = new QFilter("enable", "=", "1");
        DynamicObject mftmaterial = (DynamicObject) this.getModel().getValue(PRO_MATERIAL);
        // With no material there is nothing to match BOM versions against, so the picker is
        // cancelled and a tip is shown instead of listing every version.
        if (mftmaterial == null) {
          getView().showTipNotification(ResManager.loadKDString("请先录入物料信息!", "FMMProcessRountEditPlugin_0", "mmc-fmm-formplugin", new Object[0]));
          e.setCancel(true);
          return;
        }
      ListShowParameter listShowParameter = (ListShowParameter) e.getFormShowParameter();
      // Matches BOM versions whose material master id equals the primary key of the route's
      // material. The condition is added next to the list's existing filters rather than replacing
      // them.
      QFilter qfilter = new QFilter(KEY_BOM_MATERIAL, "=", mftmaterial.getPkValue());
    listShowParameter.getListFilterParameter().getQFilters().add(qfilter);
      listShowParameter.getListFilterParameter().getQFilters().add(sFilter);
      listShowParameter.getListFilterParameter().getQFilters().add(eFilter);
    }else if(PRO_RESOURCE.equals(key)){
      // Hides resources that are already used in any process sub-row with sharing type "2".
      // setFilter replaces the list's main filter instead of adding to the filter list.
      List<Object> ids = new ArrayList<>();
      ids = getIds(ids);
      QFilter listFilter = new QFilter("id", "not in", ids);
      ListShowParameter showParameter = (ListShowParameter)e.getFormShowParameter();
      showParameter.getListFilterParameter().setFilter(listFilter);
    }else if("workstation1".equals(key)){
      ListShowParameter formShowParameter = (ListShowParameter)e.getFormShowParameter();
      // Forces single selection, because each display row holds one workstation.
      formShowParameter.setMultiSelect(false);
    }
      else if(StringUtils.equals(key, "supplier5"))
    {
      // Limits the supplier list to records whose bizfunction matches "1" under a like comparison.
      // This also replaces the list's main filter.
      QFilter qFilter = QFilter.like("bizfunction", "1");
      ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
      showParameter.getListFilterParameter().setFilter(qFilter);//供应商
    }
    else if(StringUtils.equals(key, "purchaser5")) {
      //采购员根据用户所在的人员档案信息取得其能够采购的供应商
      DynamicObject purchaseorg5 = (DynamicObject) this.getModel().getValue("purchaseorg5");
      // When no purchase org is chosen, 0 is passed as the org id. The helper then builds the
      // supplier conditions from that id and the current user id.
      Long purchaseOrgPK = 0L;
      if (purchaseorg5 != null) {
        purchaseOrgPK = Long.parseLong(String.valueOf(purchaseorg5.getPkValue()));
      }
      Long userPK = 0L;
      userPK = RequestContext.get().getCurrUserId(); //当前用户
      List<QFilter> supplierQFilter = AppParameterPurHelper.getSupplierQFilter(purchaseOrgPK, userPK);
      ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
      showParameter.getListFilterParameter().getQFilters().addAll(supplierQFilter);
    } else if(StringUtils.equals("configcode", key)) {
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        /** 配置物品特征 = 物料 **/
        QFilter qFilter = beforeF7SelectConfigCode();
        // No filter is added when the route has no material, so the picker stays unrestricted in
        // that case.
        if( qFilter != null ) {
            showParameter.getListFilterParameter().getQFilters().add(qFilter);
        }
    }  else if(StringUtils.equals("configruleid", key)) {
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        /** 特征规则=当前表体已经录入的特征规则过滤掉 **/
        IDataModel model = this.getModel();
        int row = e.getRow();
        // Leaves out rules already chosen on other rows of the config-rule entry. The current row
        // is skipped, so its own value can still be picked again.
        QFilter qFilter = beforeF7SelectFeatureValue(model, "confruleentryentity", "configruleid", row);
        if( qFilter != null ) {
            showParameter.getListFilterParameter().getQFilters().add(qFilter);
        }
    } else if("version".equals(key)){
      //适用版本过滤：生效日期不晚于当前日期，失效日期不早于当前日期
      ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
      int row = e.getRow();
      // Keeps versions whose validity window contains the moment the picker opens. When the row
      // has a creating org, the org's base-data scope for process versions is added with AND.
      QFilter versionFilter = new QFilter("effectivedate", "<=", new Date());
      versionFilter.and(new QFilter("expirationdate", ">=", new Date()));

      Object createOrg = getModel().getValue("createorg",row);
      if(createOrg instanceof DynamicObject){
        Long pkValue = ((DynamicObject)createOrg).getLong("id");
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("mpdm_processversion", pkValue);
        versionFilter.and(baseDataFilter);
      }

     showParameter.getListFilterParameter().getQFilters().add(versionFilter);
    }
  }

    /**
     * Collects the primary keys of field on every row of entryFlag except row. It returns a "not
     * in" filter on id, or null when the model or the entry is missing or nothing was collected.
     * Example: rows 0, 1 and 2 hold rules A, B and nothing, and row is 1; only A is collected, so
     * the result is id not in {A}.
     */
    private QFilter beforeF7SelectFeatureValue(IDataModel model, String entryFlag, String field, int row) {
        if (model == null) { return null; }
        DynamicObjectCollection configEntityDO = model.getEntryEntity(entryFlag);
        if( configEntityDO == null ) { return null; }
        Set<Object> pkValueSet = new HashSet<>(4);

        for (int i = 0; i < configEntityDO.size(); i++) {
            if( i == row) { continue; }//排除当前行
            DynamicObject configDO = configEntityDO.get(i);
            if( configDO != null ) {
                DynamicObject featureRuleDO = configDO.getDynamicObject(field);
                if( featureRuleDO != null ) {
                    pkValueSet.add(featureRuleDO.getPkValue());
                }
            }
        }

        if( pkValueSet != null && !pkValueSet.isEmpty() ) {
            return new QFilter("id", "not in", pkValueSet);
        }
        return null;
    }

    /**
     * 返回配置物品特征
     * @return
     */
    private QFilter beforeF7SelectConfigCode() {
        IDataModel model = this.getModel();
        Object materialObj = model.getValue(PRO_MATERIAL);
        long materialPk = 0L;
        if( materialObj instanceof  DynamicObject) {
            DynamicObject materialDO = (DynamicObject)materialObj;
            materialPk = materialDO.getLong("id");
        }
        if( materialPk > 0 ) {
            return new QFilter("material","=",materialPk);
        }
        return null;
    }


  /**
   * Walks every processentry row and each of its subentryentity rows. It appends resource.id for
   * sub-rows whose resource sharing type is "2". A null list argument is replaced by a new list,
   * and the same id can be added more than once when a resource repeats.
   */
  private List<Object> getIds(List<Object> ids){
    List<Object> alist = ids;
    int parentrowcount = this.getModel().getEntryRowCount("processentry");
    if(alist == null) {
      alist = new ArrayList<Object>(10);
    }
    for(int i = 0;i<parentrowcount; i++){
      DynamicObject processRow = this.getModel().getEntryRowEntity("processentry",i);
      DynamicObjectCollection childentry = processRow.getDynamicObjectCollection("subentryentity");
      Iterator<DynamicObject> it = childentry.iterator();
      while (it.hasNext()) {
        DynamicObject sub = it.next();
        if (sub.get("resource.sharingtype") != null && "2".equals(sub.getString("resource.sharingtype"))) {
          alist.add(sub.get("resource.id"));
        }
      }
    }
    return  alist;
  }

  @Override
  public void propertyChanged(PropertyChangedArgs e) {
      super.propertyChanged(e);
    String propertyName = e.getProperty().getName();
    IDataModel model = this.getModel();
    ChangeData[] changeArr = e.getChangeSet();
    int row = -1;
    int i = 0;
    switch (propertyName) {
        // For each change, when "row1" points to a row that has a parent3 value, the new unit is
        // written into headunit and operationunit on that row. The write is skipped when the field
        // already holds the same object.
        case PRO_UNIT:
            for (i = 0; i < changeArr.length; i++) {
                ChangeData changedata = changeArr[i];
                row = (int) model.getValue("row1");
                if (row !=-1) {
                    DynamicObject unitObj = (DynamicObject) changedata.getNewValue();
                    // Returning here also skips the copy into headunit1 and operationunit1 after
                    // the loop.
                    if (model.getValue("parent3", row) == null) {
                        return;
                    }
                    if (model.getValue(PRO_HEADUNIT, row) == null || (row != -1 && !model.getValue(PRO_HEADUNIT, row).equals(changedata.getNewValue()))) {
                        model.setValue(PRO_HEADUNIT, unitObj == null ? null : unitObj.getPkValue(), row);
                    }
                    if (model.getValue(PRO_OPERATIONUNIT, row) == null || (row != -1 && !model.getValue(PRO_OPERATIONUNIT, row).equals(changedata.getNewValue()))) {
                        model.setValue(PRO_OPERATIONUNIT, unitObj == null ? null : unitObj.getPkValue(), row);
                    }
                }
            }
            // After the loop, the headunit and operationunit values are copied into the headunit1
            // and operationunit1 fields.
            model.setValue("headunit1",model.getValue(PRO_HEADUNIT));
            model.setValue("operationunit1",model.getValue(PRO_OPERATIONUNIT));
            break;
        // Writes the chosen operation into the stored row, then copies three flags of that
        // operation into the display row. Those display fields are the keys handled by the cases
        // below that mirror them back into the stored row.
        case "operation3":
            row = 0;
            for (i = 0; i < changeArr.length; i++) {
                ChangeData changedata = changeArr[i];
                row = (int) model.getValue("row3",changedata.getRowIndex());
                // An unmapped display row ends the whole handler, so later changes in the same
                // change set are ignored.
                if(row == -1){
                    return;
                }
                model.setValue("operation", changedata.getNewValue(), row);
                 /*联动瓶装工序,联动里程碑工序功能,*/
                if(changedata.getNewValue() != null) {
                    DynamicObject operation= (DynamicObject) changedata.getNewValue();
                    String bottleProcedure = operation.getString("bottleprocedure");
                    model.setValue("bottleprocedure1",bottleProcedure,changedata.getRowIndex());

                    String milestoneProcess = operation.getString("ismilestoneprocess");
                    model.setValue("ismilestoneprocess1",milestoneProcess,changedata.getRowIndex());

                    String collaborative= operation.getString("collaborative");
                    model.setValue("collaborative1",collaborative,changedata.getRowIndex());

                }
            }
            break;
        // Only the first change is examined. A duplicate operation number on another display row
        // is cleared and reported, and nothing is written to the stored row.
        case "operationno3": {
            ChangeData changedata = changeArr[0];
            int index = changedata.getRowIndex();
            int row3 = (int) model.getValue("row3",index);
            if(changedata.getNewValue() != null){
                String operationno = changedata.getNewValue().toString();
                boolean flag = isRepeat(index,operationno);
                if(flag){
                    model.setValue("operationno3",null,index);
                    getView().showTipNotification(ResManager.loadKDString("当前工序信息工序分录工序号输入重复，请修改。",
                            "FMMProcessRountEditPlugin_1", "mmc-fmm-formplugin", new Object[0]));
                    return;
                }
                EntryGrid entryGrid = this.getControl("entryentity");
                // Assumes a row is selected in the entryentity grid; its processseq identifies the
                // sequence currently being edited.
                int seqrow = entryGrid.getSelectRows()[0];//拿到工序信息 工序顺序行
                String parentno = model.getValue("processseq",seqrow).toString();
                String parent3 = model.getValue("parent3",index).toString();
                // The stored operationno is only updated when this display row belongs to the
                // selected sequence, that is, when parent3 equals processseq.
                if(parentno.equals(parent3)) {
                    model.setValue("operationno", operationno, row3);
                }
            }
              break;
        }
        // This case and the four after it share one pattern: each display field is copied to its
        // counterpart in the stored row given by "row3". An unmapped row stops the loop but not
        // the handler.
        case "collaborative1":
            row = 0;
            for (i = 0; i < changeArr.length; i++) {
                ChangeData changedata = changeArr[i];
                row = (int) model.getValue("row3", changedata.getRowIndex());
                if (row == -1){
                    break;
                }
                model.setValue("collaborative", changedata.getNewValue(), row);
            }
            break;
        case "bottleprocedure1":
            row = 0;
            for (i = 0; i < changeArr.length; i++) {
                ChangeData changedata = changeArr[i];
                row = (int) model.getValue("row3", changedata.getRowIndex());
                if (row == -1){
                    break;
                }
                model.setValue("bottleprocedure", changedata.getNewValue(), row);
            }
            break;
        case "ismilestoneprocess1":
            row = 0;
            for (i = 0; i < changeArr.length; i++) {
                ChangeData changedata = changeArr[i];
                row = (int) model.getValue("row3", changedata.getRowIndex());
                if (row == -1){
                    break;
                }
                model.setValue("ismilestoneprocess", changedata.getNewValue(), row);
            }
            break;
         /*联动 指定仓库*/
        case "storagepoint1":
            row = 0;
            for (i = 0; i < changeArr.length; i++) {
                ChangeData changedata = changeArr[i];
                row = (int) model.getValue("row3", changedata.getRowIndex());
                if (row == -1){
                    break;
                }
                model.setValue("storagepoint", changedata.getNewValue(), row);
            }
            break;
        /*联动 工位*/
        case "workstation1":
            row = 0;
            for (i = 0; i < changeArr.length; i++) {
                ChangeData changedata = changeArr[i];
                row = (int) model.getValue("row3", changedata.getRowIndex());
                if (row == -1){
                    break;
                }
                model.setValue("workstation", changedata.getNewValue(), row);
            }
            break;
        /*作业变化时清空标准公式*/
        case "activity": {
            ChangeData changedata = changeArr[0];
            int index = changedata.getRowIndex();
            model.setValue("standardformula",null,index);
            model.setValue("standardformula1",null,index);
            break;
        }

        // The target stored row comes from "row3" of the first selected row in processentry1, not
        // from the change's own row. With no selection, or a non-Integer "row3", the currency is
        // not mirrored.
        case "currencyfield5":
          for (i = 0; i < changeArr.length; i++) {
            ChangeData changedata = changeArr[i];
            EntryGrid entryGrid = this.getControl("processentry1");
            // 获取当前所选的行，通过行找到selectRow
            int[] selectRows = entryGrid.getSelectRows();
            int selectRow = -1;
            if( selectRows != null && selectRows.length > 0 ) {
              Object selectRow3 = model.getValue("row3", selectRows[0]);
              if (selectRow3 instanceof Integer) {
                selectRow = (Integer) selectRow3;
              }
            }
            if( selectRow != -1 ) {
              model.setValue("currencyfield", changedata.getNewValue(), selectRow);
            }
            if (changedata.getNewValue() != null) {
              if (model.getValue("taxrate5") != null) {
                BigDecimal taxRate = ((DynamicObject) model.getValue("taxrate5")).getBigDecimal("taxrate");
                BigDecimal taxPrice = (BigDecimal) model.getValue("taxprice5");
                DynamicObjectCollection showEntry = model.getEntryEntity("processentry1");
                // Recalculation only runs when the display entry's property list, as text,
                // contains storagepoint1.
                String showEntryProperties = showEntry.getDynamicObjectType().getProperties().toString();
                if (showEntryProperties.contains("storagepoint1")){
                  BigDecimal taxPrice1 = (BigDecimal) model.getValue("taxprice6");
                  BigDecimal taxPrice2 = (BigDecimal) model.getValue("taxprice7");
                  // The tax rate and taxprice5 must both be positive. The untaxed prices are then
                  // derived from taxprice6 and taxprice7 as taxPrice / (1 + rate/100).
                  if ((BigDecimal.ZERO.compareTo(taxRate) < 0) && (BigDecimal.ZERO.compareTo(taxPrice) < 0)){
                    if (this.getModel().getValue("currencyfield5") == null) {

                      // Scale 2 is used when no currency is set; otherwise the currency's
                      // priceprecision is used, and rounding mode 5 is HALF_DOWN. Example:
                      // taxprice6 10 with rate 13 gives 10 / 1.13 = 8.8495…, which rounds to 8.85.
                      model.setValue("price6", taxPrice1.divide(BigDecimal.ONE.add(taxRate.divide(new BigDecimal(100))), 2, 5));
                      model.setValue("price7", taxPrice2.divide(BigDecimal.ONE.add(taxRate.divide(new BigDecimal(100))), 2, 5));

                    } else {
                      DynamicObject currency = (DynamicObject) this.getModel().getValue("currencyfield5");
                      model.setValue("price6", taxPrice1.divide(BigDecimal.ONE.add(taxRate.divide(new BigDecimal(100))), currency.getInt("priceprecision"), 5));
                      model.setValue("price7", taxPrice2.divide(BigDecimal.ONE.add(taxRate.divide(new BigDecimal(100))), currency.getInt("priceprecision"), 5));
                    }
                  }
                }
              }
            }
          }
            break;
        // Mirrors the rate into the stored row given by "row1". A non-null rate then triggers
        // recalculation of both untaxed prices, using the same gate and formula as the currency
        // case.
        case "taxrate5":
            for (i = 0; i < changeArr.length; i++) {
                ChangeData changedata = changeArr[i];
                row = (int) model.getValue("row1");
                if (row != -1) {
                    model.setValue("taxrate", changedata.getNewValue(), row);
                }
                if (changedata.getNewValue() != null) {
                    BigDecimal taxRate = BigDecimal.ZERO;
                    BigDecimal taxPrice = BigDecimal.ZERO;
                    BigDecimal taxPrice1 = BigDecimal.ZERO;
                    BigDecimal taxPrice2 = BigDecimal.ZERO;
                    taxRate = ((DynamicObject)changedata.getNewValue()).getBigDecimal("taxrate");
                    taxPrice = (BigDecimal) model.getValue("taxprice5");
                    if( (BigDecimal.ZERO.compareTo(taxRate) < 0) && (BigDecimal.ZERO.compareTo(taxPrice) < 0) ){
                      taxPrice1 = (BigDecimal) model.getValue("taxprice6");
                      taxPrice2 = (BigDecimal) model.getValue("taxprice7");
                      if (this.getModel().getValue("currencyfield5") == null) {

                        // Example with no currency: taxprice6 106 and rate 6 give 106 / 1.06 =
                        // 100.00, written to price6.
                        model.setValue("price6", taxPrice1.divide(BigDecimal.ONE.add(taxRate.divide(new BigDecimal(100))), 2, 5));
                        model.setValue("price7", taxPrice2.divide(BigDecimal.ONE.add(taxRate.divide(new BigDecimal(100))), 2, 5));

                      } else {
                        DynamicObject currency = (DynamicObject) this.getModel().getValue("currencyfield5");
                        model.setValue("price6", taxPrice1.divide(BigDecimal.ONE.add(taxRate.divide(new BigDecimal(100))), currency.getInt("priceprecision"), 5));
                        model.setValue("price7", taxPrice2.divide(BigDecimal.ONE.add(taxRate.divide(new BigDecimal(100))), currency.getInt("priceprecision"), 5));
                      }
                    }
                }
            }
            break;
        // Mirrors the taxed price into taxpricea on the "row1" row. When the new price is positive
        // and a rate is set, only price6 is recalculated.
        case "taxprice6"://联动价格
            for (i = 0; i < changeArr.length; i++) {
                ChangeData changedata = changeArr[i];
                row = (int) model.getValue("row1");
                if (row != -1) {
                    model.setValue("taxpricea", changedata.getNewValue(), row);
                }
                // compareTo is called on the new value directly, so the value must be a non-null
                // BigDecimal.
                if (((BigDecimal.ZERO).compareTo((BigDecimal)changedata.getNewValue()) < 0) && model.getValue("taxrate5") != null) {
                    BigDecimal taxRate = ((DynamicObject) model.getValue("taxrate5")).getBigDecimal("taxrate");
                    BigDecimal taxPrice = (BigDecimal) changedata.getNewValue();
                    if ((BigDecimal.ZERO.compareTo(taxRate) < 0) && (BigDecimal.ZERO.compareTo(taxPrice) < 0)){
                      if (this.getModel().getValue("currencyfield5") == null) {
                        model.setValue("price6", taxPrice.divide(BigDecimal.ONE.add(taxRate.divide(new BigDecimal(100))), 2, 5));
                      } else {
                        DynamicObject currency = (DynamicObject) this.getModel().getValue("currencyfield5");
                        model.setValue("price6", taxPrice.divide(BigDecimal.ONE.add(taxRate.divide(new BigDecimal(100))), currency.getInt("priceprecision"), 5));
                      }
                    }
                }
            }
            break;
        // Copies price6 into pricea on the stored row.
        case "price6":
            for (i = 0; i < changeArr.length; i++) {
                ChangeData changedata = changeArr[i];
                row = (int) model.getValue("row1");
                if (row != -1) {
                    model.setValue("pricea", changedata.getNewValue(), row);
                }
            }
            break;
        // Same rule as taxprice6, applied to taxpriceb and price7.
        case "taxprice7":
            for (i = 0; i < changeArr.length; i++) {
                ChangeData changedata = changeArr[i];
                row = (int) model.getValue("row1");
                if (row != -1) {
                    model.setValue("taxpriceb", changedata.getNewValue(), row);
                }
                if (((BigDecimal.ZERO).compareTo((BigDecimal)changedata.getNewValue()) < 0) && model.getValue("taxrate5") != null) {
                    BigDecimal taxRate = ((DynamicObject) model.getValue("taxrate5")).getBigDecimal("taxrate");
                    BigDecimal taxPrice = (BigDecimal) changedata.getNewValue();
                    if ((BigDecimal.ZERO.compareTo(taxRate) < 0) && (BigDecimal.ZERO.compareTo(taxPrice) < 0)){
                      if (this.getModel().getValue("currencyfield5") == null) {
                        model.setValue("price7", taxPrice.divide(BigDecimal.ONE.add(taxRate.divide(new BigDecimal(100))), 2, 5));
                      } else {
                        DynamicObject currency = (DynamicObject) this.getModel().getValue("currencyfield5");
                        model.setValue("price7", taxPrice.divide(BigDecimal.ONE.add(taxRate.divide(new BigDecimal(100))), currency.getInt("priceprecision"), 5));
                      }
                    }
                }
            }
            break;
        // Copies price7 into priceb on the stored row.
        case "price7":
            for (i = 0; i < changeArr.length; i++) {
                ChangeData changedata = changeArr[i];
                row = (int) model.getValue("row1");
                if (row != -1) {
                    model.setValue("priceb", changedata.getNewValue(), row);
                }
            }
            break;
       /* 参考变化时清空出入库 */
        case PRO_REFERENCE:
            int rowIndex;
            for (i = 0; i < changeArr.length; i++) {
                rowIndex = changeArr[i].getRowIndex();
                clearOutInProce(model, rowIndex);
            }
            break;
          /* 工序序列类型为B时，设置参考的值*/
        case "processseqtype":
            for (i = 0; i < changeArr.length; i++) {
                rowIndex = changeArr[i].getRowIndex();

                Object newValue = changeArr[i].getNewValue();
                if (newValue instanceof String) {

                    if (StringUtils.equals("B", String.valueOf(newValue))) {
                        model.setValue(PRO_REFERENCE, "1", rowIndex);
                    }
                }
            }
            break;
          /* 采购员联动采购组 */
        case "purchaser5":
          handlePurchaser(changeArr);
          break;
          // A new purchase org clears the header supplier, so the supplier must be chosen again.
          case "purchaseorg5":
              clearSupplier( changeArr );
              break;
        /*加工类型变化时清空采购信息*/
        case "machiningtype3":
          handlePurOrderInfo(changeArr);
           break;
          /* 控制策略修改，联动检验类型、里程碑和首检*/
          case "oprctrlstrategy3":
              handleOprctrlStrategy(changeArr);
              break;
          /* 是否包含配置工序: 配置规则那边联动该字段 */
          case "configruleid":
              handleOpConfigRule();
              break;
          /* 切换生产组织时清空控制策略和工位 */
          case "productionorg3":
            changeProductOrgClearData(changeArr);
            break;
    }
  }

    /**
     * 切换生产组织
     * @param changeArr
     */
    private void changeProductOrgClearData(ChangeData[] changeArr) {
        IDataModel model = this.getModel();
        for( int i = 0; i < changeArr.length; i++ ) {
            ChangeData changedata = changeArr[i];
            int row = (int) model.getValue("row3",changedata.getRowIndex());
            if(row == -1){
                return;
            }
            model.setValue("oprctrlstrategy3", null, changedata.getRowIndex());
            model.setValue("workstation1", null, changedata.getRowIndex());
        }
    }

    /**
     * 是否配置规则
     */
    private void handleOpConfigRule() {
        IDataModel model = getModel();
        DynamicObjectCollection confRuleEntryEntity = model.getEntryEntity("confruleentryentity");

        boolean configRule = false;
        if( confRuleEntryEntity != null ) {
            for(int i = 0; i < confRuleEntryEntity.size(); i++) {
                DynamicObject ruleEntryDo = confRuleEntryEntity.get(i);
                if( ruleEntryDo != null && ruleEntryDo.getDynamicObject("configruleid") != null) {
                    configRule = true;
                    break;
                }
            }
        }
        setIsConfRuleValue(configRule);
    }

    /**
     * 控制策略变化时，按报工方式和检验方式控制里程碑和首检
     * @param changeArr
     */
    private void handleOprctrlStrategy(ChangeData[] changeArr) {
        if( changeArr == null ) { return; }
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        for( int i = 0; i < changeArr.length; i++ ) {
            ChangeData changeData = changeArr[i];
            int rowIndex = changeData.getRowIndex();
            Object newValue = changeData.getNewValue();
            if( newValue instanceof DynamicObject ) {
                DynamicObject strategyDO = (DynamicObject)newValue;
                String reportMethod = strategyDO.getString("reportmethod");//报工方式
                String checkMethod  = strategyDO.getString("checkmethod"); //数量检验方式
                // The check method is copied before the comparisons, so checktype3 always follows
                // the current strategy.
                model.setValue("checktype3", checkMethod, rowIndex); //设定检验方式
                if( StringUtils.equals("1008",reportMethod) ) {
                    //里程碑可录入
                    view.setEnable(true, rowIndex, new String[]{"ismilestoneprocess1"});
                } else {
                    //里程碑不可录入
                    model.setValue("ismilestoneprocess1", false, rowIndex);
                    view.setEnable(false,rowIndex, new String[]{"ismilestoneprocess1"});
                }

                if( StringUtils.equals("1013",checkMethod) ) {
                    //首检可录入
                    view.setEnable(true, rowIndex,new String[]{"firstcheck3"});
                } else {
                    //首检不可录入
                    model.setValue("firstcheck3",false,rowIndex);
                    view.setEnable(false, rowIndex, new String[]{"firstcheck3"});
                }
            } else {
                //里程碑不可录入
                model.setValue("ismilestoneprocess1", false, rowIndex);
                view.setEnable(false,rowIndex, new String[]{"ismilestoneprocess1"});

                //首检不可录入
                model.setValue("firstcheck3",false,rowIndex);
                view.setEnable(false, rowIndex, new String[]{"firstcheck3"});
            }
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        IDataModel model = this.getModel();
        IFormView view = this.getView();

        String entryKey = e.getEntryProp().getName();
        int row = e.getInsertRow();
    }

    /**
     * 加工类型不为1002时，清空对应工序的采购信息
     * @param changeArr
     */
    private void handlePurOrderInfo(ChangeData[] changeArr) {
        IDataModel model = this.getModel();
        int rowIndex =0;
        for( int i = 0; i < changeArr.length; i++ ) {
            rowIndex = changeArr[i].getRowIndex();
            Object newValue = changeArr[i].getNewValue();
            String machiningTypeStr = "";
            if( newValue instanceof String ) {
                machiningTypeStr = String.valueOf(newValue);
            }
          if (!StringUtils.equals("1002", machiningTypeStr)) {

          // -1 is kept when "row3" holds no Integer, and clearPurOrderInfo then does nothing.
          Object selectRow3 = model.getValue("row3", rowIndex);
          int selectRow = -1;
          if( selectRow3 instanceof Integer) {
              selectRow = (Integer)selectRow3;
          }
            clearPurOrderInfo(selectRow);
          }
        }

    }

    /**
     * 清空采购组、采购员、供应商
     *
     * @param row
     */
    private void clearPurOrderInfo(int row) {
        DynamicObjectCollection processentry = getModel().getEntryEntity("processentry");
        if (processentry != null && row > -1 && processentry.size() > row) {
            getModel().setValue("purchasegroup", null, row);
            getModel().setValue("purchaser", null, row);
            getModel().setValue("supplier", null, row);

        }
    }
  /**
   * 采购员和采购组的联动。
   */
    private void handlePurchaser(ChangeData[] changeArr) {
        IDataModel model = this.getModel();
        for( int i = 0; i < changeArr.length; i++ ) {
            int index = changeArr[i].getRowIndex();
            Object newValue = changeArr[i].getNewValue();
            Long operatorgrpid;
            if( newValue instanceof DynamicObject ) {
                DynamicObject purchaserDO = (DynamicObject)newValue;
                operatorgrpid = purchaserDO.getLong("operatorgrpid");
                if( operatorgrpid != null ) {
                    model.setValue(PRO_PURCHASEGROUP5, operatorgrpid);
                }
            } else {
                model.setValue(PRO_PURCHASEGROUP5, null);
            }
        }
    }

  /**
   * Clears the header supplier once per change, whatever the new organisation is.
   */
  private void clearSupplier(ChangeData[] changeArr) {
    IDataModel model = this.getModel();
    for( int i = 0; i < changeArr.length; i++ ) {
      changeArr[i].getNewValue();
      model.setValue("supplier5", null);
    }
  }

    //出入库填写处理逻辑
    private void clearOutInProce(IDataModel model,int row){
    if( model!=null && row >= 0){
      model.setValue(PRO_OUTPUT,null,row);
      model.setValue(PRO_INPUT,null,row);
    }else {
      return;
    }
  }


  @Override
  public void tabSelected(TabSelectEvent tabSelectEvent) {
    super.tabSelected(tabSelectEvent);
    BasedataEdit basedataEdit= getView().getControl("headunit1");
    basedataEdit.setMustInput(false);
    getView().updateView("headunit1");
    String tabKey = tabSelectEvent.getTabKey();//获取tabkey
    IFormView view = this.getView();
    EntryGrid entryGrid = this.getControl("processentry1");
    int row = this.getModel().getEntryRowCount("processentry1");
    switch (tabKey) {
        case "outsourcingpage":
            //默认采购组织
            setDefalutPurchaseOrg(entryGrid, row);
            break;
        case "configrulepage":
            getPageCache().put("activeTab", tabKey);
            if (row > 0) {
                if (entryGrid.getSelectRows() != null && entryGrid.getSelectRows().length > 0) {
                    showDataRulePage(entryGrid.getSelectRows()[0], tabKey);
                } else {
                    // Sets both the model's current row and the grid selection to row 0, so the
                    // page header and the grid agree.
                    this.getModel().setEntryCurrentRowIndex("processentry1", 0);
                    entryGrid.selectRows(0);
                    showDataRulePage(0, tabKey);
                }
            }else {
                view.showTipNotification(ResManager.loadKDString("请先录入工序信息！", "ProcessRouteEdit_32",
                        "bd-mpdm-formplugin", new Object[0]));
                // With no display rows, the config-rule header is cleared instead of being filled.
                showDataRulePage(-1, tabKey);
            }

            break;
        default:

            break;
    }

  }

    /**
     *  反写配置规则页签的内容
     * @param rowIndex
     * @param tabKey
     */
    private void showDataRulePage(int rowIndex, String tabKey) {
        IDataModel model = this.getModel();

        EntryGrid entryGrid = getControl("processentry");
        //行选中之后展示行数据
        IFormView view = this.getView();
        //单据展示缓存update 确保单据刷新出来都是最新数据
        getPageCache().put("flag", "1");

        if (rowIndex > -1) {
            // model.getValue("row3", rowIndex) is cast to Integer, so the display row must have a
            // mapping or the unboxing fails.
            model.setEntryCurrentRowIndex("processentry", (Integer) model.getValue("row3", rowIndex));
            entryGrid.selectRows((Integer) model.getValue("row3", rowIndex));
        //从处理过的行索引拿到对应的序列号
            model.setValue("operationno6", model.getValue("operationno", (Integer) model.getValue("row3",rowIndex)));
        //父工序
            model.setValue("parent6", model.getValue("parent",(Integer) model.getValue("row3", rowIndex)));
            model.setValue("operationdesc6", model.getValue("operationdesc", (Integer) model.getValue("row3", rowIndex)));
            model.setValue("productionorg6", model.getValue("productionorg", (Integer) model.getValue("row3", rowIndex)));
            model.setValue("workcenter6", model.getValue("workcenter", (Integer) model.getValue("row3", rowIndex)));
            model.setValue("productionworkshop6", model.getValue("productionworkshop", (Integer) model.getValue("row3", rowIndex)));
            model.setValue("operation6", model.getValue("operation", (Integer) model.getValue("row3", rowIndex)));
            model.setValue("oprctrlstrategy6", model.getValue("oprctrlstrategy", (Integer) model.getValue("row3", rowIndex)));
            model.setValue("row10", model.getValue("row3", rowIndex));
            model.setValue("row11",rowIndex);
        } else {
            model.setValue("operationno6","");
            model.setValue("parent6",null);
            model.setValue("productionorg6", null);
            model.setValue("workcenter6", null);
            model.setValue("productionworkshop6", null);
            model.setValue("operation6", null);
            model.setValue("operationdesc6", null);
            model.setValue("oprctrlstrategy6", null);
            model.setValue("row10", -1);
            model.setValue("row11", -1);
        }
        view.updateView("configrulepage");
        getPageCache().put("flag", "0");

    }

    /**
   * 采购组织默认带入规则
   * @param entryGrid
   * @param row
   */
  private void setDefalutPurchaseOrg(EntryGrid entryGrid,int row) {
        if( row <= 0 ) {
            return;
        }
    IDataModel model = this.getModel();
    int[] selectRows = entryGrid.getSelectRows();
    Object purchaseOrg5 = model.getValue("purchaseorg5");
    if (purchaseOrg5 != null) {
      return;
    }
    Object productionOrg = null;
    int selectRow = -1;
    if (selectRows != null && selectRows.length > 0){
      selectRow = selectRows[0];
    }
    String machiningType = "";
    if (selectRow > -1){
      Object selectRow3 = model.getValue("row3", selectRow);
      if (selectRow3 instanceof Integer) {
        productionOrg = model.getValue("productionorg", (Integer)selectRow3);
        Object machiningtypeObj = model.getValue("machiningtype", (Integer)selectRow3);
        if(machiningtypeObj instanceof String) {
          machiningType = String.valueOf(machiningtypeObj);
        }
      }
    }

    // Any other machining type, including the empty value used when nothing is selected, leaves
    // the purchase org empty.
    if ( !StringUtils.equals("1002",machiningType) ) {
      return;
    }

    if (productionOrg instanceof DynamicObject) {
      long productOrg = ((DynamicObject) productionOrg).getLong("id");
      Long purchaseOrgId = EntrustOrgHelper.demandEntrustPurchase("", "02", productOrg, Boolean.valueOf(true));
      model.setValue("purchaseorg5", purchaseOrgId);
    }
  }


    @Override
  public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
      super.afterDoOperation(afterDoOperationEventArgs);
      String opKey = afterDoOperationEventArgs.getOperateKey();
      IDataModel model = this.getModel();
      int currentRow = 0;


      if ("donothing_addnew".equals(opKey)) {
          // The new row is assumed to be the last, at index count - 1, with seq equal to count.
          // Example: with 3 rows its number is 30, or 31 if another row already holds "30".
          int count = getModel().getEntryRowCount("processentry1");
          String prevalue = String.valueOf(count * 10);
          String index = String.valueOf(count);
          DynamicObjectCollection col = getView().getModel().getEntryEntity("processentry1");
          for (DynamicObject obj : col) {
              if (!index.equals(obj.getString("seq")) && prevalue.equals(obj.get("operationno3"))) {

                  getModel().setValue("operationno3", count * 10 + 1, count - 1);
                  return;
              }
          }
          getModel().setValue("operationno3", count * 10, count - 1);

      } else if (StringUtils.equals("previousentry", opKey)) {
          //跳转工序信息上一行
          currentRow = (int) model.getValue("row4");
          int rowCount = model.getEntryRowCount("processentry1");
          if (currentRow == -1 && rowCount > 0) {
              showDataRulePage(0, "configrulepage");
          } else {
              showDataRulePage(currentRow, "configrulepage");
          }
      } else if (StringUtils.equals("nextentry", opKey)) {
          // Uses the same rule as the previous-row operation.
          currentRow = (int) model.getValue("row4");
          int rowCount = model.getEntryRowCount("processentry1");
          //跳转工序信息下一行
          if (currentRow == -1 && rowCount > 0) {
              showDataRulePage(0, "configrulepage");
          } else {
          showDataRulePage(currentRow, "configrulepage");
          }
      }
  }


  @Override
    public void entryRowClick(RowClickEvent evt) {
      super.entryRowClick(evt);
      EntryGrid entryGrid = (EntryGrid) evt.getSource();
      IDataModel model = this.getModel();
      //获取分录key
      if (StringUtils.equals("entryentity", entryGrid.getKey()) ) {
          int count = model.getEntryRowCount("processentry1");
          if (count > 0) {
              showDataRulePage(0, "configrulepage");
          } else{
              showDataRulePage(-1, "configrulepage");
          }
      }
  }

    /**
     * 关闭前设置跳过无字段的数据变更检查
     */
  @Override
    public void beforeClosed(BeforeClosedEvent e) {
      e.setSkipNoField(true);
    }

    /**
     * 判断工序分录的工序序号是否重复
     * @param index
     * @return
     */
    private boolean isRepeat(int index, String seqno) {
      DynamicObjectCollection col = getView().getModel().getEntryEntity("processentry1");
      if(col.isEmpty()){
          return false;
      }
      for (DynamicObject obj : col) {
          String rowSeq = String.valueOf(index + 1);
          if(!(rowSeq.equals(obj.getString("seq")))){
              String operationno = obj.getString("operationno3");//判断当前页面是否有重复
              if (seqno.equals(operationno)){
                  return true;
              }
          }
      }
      return false;
    }

    /**
     * Loads the four header price fields from the stored row that "row3" maps display row index
     * to. That mapping must hold an Integer.
     */
    public void setFMMProcessValue1(int index){
      IDataModel model = this.getModel();

        model.setValue("taxprice6",model.getValue("taxpricea",(Integer)model.getValue("row3",index)));
        model.setValue("price6",model.getValue("pricea",(Integer)model.getValue("row3",index)));
        model.setValue("taxprice7",model.getValue("taxpriceb",(Integer)model.getValue("row3",index)));
        model.setValue("price7",model.getValue("priceb",(Integer)model.getValue("row3",index)));
    }

    /**
     * Resets the four header price fields to zero.
     */
    protected void setFMMProcessValue2() {
        IDataModel model = this.getModel();
        model.setValue("taxprice6",0);
        model.setValue("price6",0);
        model.setValue("taxprice7",0);
        model.setValue("price7",0);
    }

  /**
   * Fills display row index of the value setter from stored row i. This is the reverse of the
   * mirroring done in propertyChanged. The workstation is passed as its primary key, or null when
   * the stored row has none.
   */
  protected void setFMMProcessValue3(TableValueSetter vs, int index, int i){
      IDataModel model =this.getModel();
      vs.set("collaborative1", model.getValue("collaborative",i),index);
      vs.set("storagepoint1", model.getValue("storagepoint",i),index);
      vs.set("bottleprocedure1", model.getValue("bottleprocedure",i),index);
      vs.set("ismilestoneprocess1", model.getValue("ismilestoneprocess",i),index);
      vs.set("isconfigrule1", model.getValue("isconfigrule",i),index);
      if(model.getValue("workstation",i) != null){
          vs.set("workstation1", ((DynamicObject)model.getValue("workstation",i)).getPkValue(),index);
      }else {
          vs.set("workstation1",null,index);
      }
  }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        String entryName = e.getEntryProp().getName();
        IDataModel model = this.getModel();
        if( "confruleentryentity".equals(entryName) ) {
            DynamicObjectCollection confRuleEntryDOC = model.getEntryEntity("confruleentryentity");
            boolean isConfRule = false;
            if( confRuleEntryDOC != null && !confRuleEntryDOC.isEmpty() ) {
                for (int i = 0; i < confRuleEntryDOC.size(); i++) {
                    DynamicObject confRuleDO = confRuleEntryDOC.get(i);
                    if( confRuleDO != null  && confRuleDO.get("configruleid") != null) {
                        isConfRule = true;
                        continue;
                    }
                }
            } else {
                isConfRule = false;
            }
            if( !isConfRule ) {
                setIsConfRuleValue(isConfRule);
            }
        }
    }

    /**
     * 设置是否配置规则行
     * @param isConfRule
     */
    private void setIsConfRuleValue(boolean isConfRule) {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        DynamicObjectCollection processentry = model.getEntryEntity("processentry");
        DynamicObjectCollection processentry1 = model.getEntryEntity("processentry1");
        EntryGrid proEntryControl = this.getControl("processentry1");
        int[] selectRows = proEntryControl.getSelectRows();

        Object row10 = model.getValue("row10");
        Object row11 = model.getValue("row11");

        int entryRow = -1;
        int entryShowRow = -1; //真实展示出来在table的行数
        if( row10 instanceof Integer) {
            entryRow = (Integer) row10;
        }
        if( row11 instanceof Integer) {
            entryShowRow = (Integer) row11;
        }
        if( entryRow > -1 && ( processentry != null && processentry.size() > entryRow ) ) {
            DynamicObject processEntryDO = processentry.get(entryRow);
            processEntryDO.set("isconfigrule", isConfRule);
        }
        if( entryShowRow > -1 && ( processentry1 != null && processentry1.size() > entryShowRow ) ) {
            DynamicObject processEntry1DO = processentry1.get(entryShowRow);
            processEntry1DO.set("isconfigrule1", isConfRule);
            //同时通过模型赋值
            model.setValue("isconfigrule1",isConfRule, entryShowRow);
            view.updateView("processentry1");
            // Refreshing the grid runs first, then the selection captured before it is applied
            // again, with the display row passed as the second argument.
            proEntryControl.selectRows(selectRows, entryShowRow);
        }

    }


}
