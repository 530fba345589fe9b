/*
 * Manages a quota form whose entry rows carry a procedure, a supplier and effective and expiry
 * dates. It narrows the supplier and procedure pickers based on the header org. A new record gets
 * a default quota category, and that category's condition-dimension JSON decides whether the
 * procedure column is shown and required. Row date edits are checked so that the effective date
 * stays on or before the expiry date, and entry rows are stamped with the current user and time. A
 * "stopChange" page-cache flag lets propertyChanged revert a bad date without validating its own
 * revert.
 */
package kd.mmc.fmm.formplugin.basedata;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class OutSourceQuotaPlugin extends AbstractBasePlugIn implements RowClickEventListener, ClickListener, BeforeF7SelectListener {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The null checks let the plugin run on layouts that lack any of these controls.
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        if (entryGrid != null) {
            entryGrid.addRowClickListener(this);
        }
        BasedataEdit procedure = this.getView().getControl("procedure");
        if (procedure != null) {
            procedure.addBeforeF7SelectListener(this);
        }
        BasedataEdit supplier = this.getView().getControl("supplier");
        if (supplier != null) {
            supplier.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {

        // A property without a name gives nothing to filter on, so the picker opens unchanged.
        String fieldKey = e.getProperty().getName();
        if (fieldKey == null) {
            return;
        }
        IFormView view = this.getView();
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        // Both picker filters depend on the org, so without it the picker is cancelled and a tip
        // is shown.
        if (org == null) {
            view.showTipNotification(ResManager.loadKDString("请先选择采购组织。", "OutSourceQuotaPlugin_1", "mmc-fmm-formplugin", new Object[0]));
            e.setCancel(true);
            return;
        }
        if (fieldKey.equals("supplier")) {
            // Suppliers are limited to records with purchasehold false and a bizfunction matching
            // "1" by like. The combined filter is appended to the list's existing filters.
            QFilter purchasehold = new QFilter("purchasehold", "=", false);
            QFilter bizfunction = QFilter.like("bizfunction", "1");

            QFilter filter = purchasehold.and(bizfunction);
            if (filter != null) {
                ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
                showParameter.getListFilterParameter().getQFilters().add(filter);
            }
        }
        if (fieldKey.equals("procedure")) {
            // The procedure filter starts from the org IDs related to the selected org, with
            // target view type "02" in the "fromorg" direction. Those IDs feed the base-data
            // visibility filter for mpdm_workprocedure. setFilter replaces the list filter,
            // whereas the supplier branch only appends.
            OrgRelationParam orgRelationParam = new OrgRelationParam();
            orgRelationParam.setFromViewType(null);
            orgRelationParam.setToViewType("02");
            orgRelationParam.setOrgId((Long) org.getPkValue());
            orgRelationParam.setDirectViewType("fromorg");
            List<Long> bizRelationOrgIds = OrgUnitServiceHelper.getBizRelationOrgIds(orgRelationParam);
            QFilter filter = BaseDataServiceHelper.getBaseDataFilter("mpdm_workprocedure", bizRelationOrgIds, true);
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(filter);
        }

    }

    @Override
    public void afterCreateNewData(EventObject e) {

        super.afterCreateNewData(e);
        // The category must be both default and enabled. If none matches, the field stays empty
        // and beforeBindData leaves the procedure column as laid out.
        QFilter isDefault = new QFilter("isdefault", "=", true);
        QFilter enable = new QFilter("enable", "=", true);
        DynamicObject quotaCategory = BusinessDataServiceHelper.loadSingle("pm_quotacategory", new QFilter[]{isDefault, enable});
        if (quotaCategory != null) {
            this.getModel().setValue("quotacategory", quotaCategory);
        }

    }

    public void beforeBindData(EventObject e) {

        super.beforeBindData(e);
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // condimensionjson is parsed as a JSON list of field paths. The procedure column is shown
        // and mandatory only when the list holds "entryentity.procedure". A null parse result
        // hides it and makes it optional.
        DynamicObject quotaCategory = (DynamicObject) model.getValue("quotacategory");
        if (quotaCategory != null) {
            String conDimensionJson = quotaCategory.getString("condimensionjson");
            List dimensions = JSON.parseObject(conDimensionJson, List.class);
            BasedataEdit procedure = view.getControl("procedure");
            Boolean aTure = Boolean.TRUE;
            Boolean aFalse = Boolean.FALSE;
            if (dimensions != null && dimensions.contains("entryentity.procedure")) {
                view.setVisible(aTure, new String[]{"procedure"});
                procedure.setMustInput(aTure);
            } else {
                view.setVisible(aFalse, new String[]{"procedure"});
                procedure.setMustInput(aFalse);
            }
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {

        super.propertyChanged(e);
        // The flag is set around the revert setValue calls below, so the change event raised by a
        // revert returns here. It is not revalidated or stamped again.
        String stopChange = this.getPageCache().get("stopChange");
        if ("true".equals(stopChange)) {
            return;
        }
        String propName = e.getProperty().getName();
        // Only the first change-set entry is read; its row index is used both for stamping and for
        // reading the paired date.
        Object oldValue = e.getChangeSet()[0].getOldValue();
        Object newValue = e.getChangeSet()[0].getNewValue();
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        // Stamping runs before the empty check, so clearing an entry cell still records the
        // modifier and time.
        updateEntryModifyInfo(propName, rowIndex);
        // Cleared values skip the date and category handling.
        if (ObjectUtils.isEmpty(newValue)) {
            return;
        }
        Date effDate;
        Date expDate;
        Boolean aTure = Boolean.TRUE;
        Boolean aFalse = Boolean.FALSE;
        switch (propName) {
            case "effectdate":
                effDate = (Date) newValue;
                expDate = (Date) this.getModel().getValue("expirydate", rowIndex);
                // Equal dates pass. Setting effect date to the 10th while expiry is the 5th gives
                // compareTo > 0, so a tip is shown and the old effect date is restored.
                if (expDate != null && effDate.compareTo(expDate) > 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("生效日期需小于等于失效日期。", "OutSourceQuotaPlugin_0", "mmc-fmm-formplugin", new Object[0]));
                    this.getPageCache().put("stopChange", "true");
                    this.getModel().setValue("effectdate", oldValue, rowIndex);
                    this.getPageCache().put("stopChange", "false");
                }
                break;
            case "expirydate":
                effDate = (Date) this.getModel().getValue("effectdate", rowIndex);
                expDate = (Date) newValue;
                // This is the mirror of the effect-date check. An expiry of the 5th against an
                // effect date of the 10th is rejected and the old expiry is put back.
                if (effDate != null && effDate.compareTo(expDate) > 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("失效日期需大于等于生效日期。", "OutSourceQuotaPlugin_2", "mmc-fmm-formplugin", new Object[0]));
                    this.getPageCache().put("stopChange", "true");
                    this.getModel().setValue("expirydate", oldValue, rowIndex);
                    this.getPageCache().put("stopChange", "false");
                }
                break;
            case "quotacategory":
                DynamicObject quotaCategory = (DynamicObject) newValue;
                if (quotaCategory != null) {
                    String conDimensionJson = quotaCategory.getString("condimensionjson");
                    List dimensions = JSON.parseObject(conDimensionJson, List.class);
                    BasedataEdit procedure = this.getView().getControl("procedure");
                    // The same dimension rule as beforeBindData applies. Switching to a category
                    // without the procedure dimension also clears procedure on every entry row.
                    if (dimensions != null && dimensions.contains("entryentity.procedure")) {
                        this.getView().setVisible(aTure, new String[]{"procedure"});
                        procedure.setMustInput(aTure);
                    } else {
                        this.getView().setVisible(aFalse, new String[]{"procedure"});
                        procedure.setMustInput(aFalse);
                        // Rows are cleared through the data entity rather than model.setValue, so
                        // updateView is needed afterwards for the grid to show the cleared cells.
                        DynamicObjectCollection entryentity = this.getModel().getDataEntity(aTure).getDynamicObjectCollection("entryentity");
                        for (DynamicObject entry : entryentity) {
                            entry.set("procedure", null);
                        }
                        this.getView().updateView("entryentity");
                    }
                }
                break;
        }

    }

    /**
     * Stamps the modifier and modify time only when the changed property's parent entity is
     * entryentity. Header fields and names that are not found change nothing.
     */
    private void updateEntryModifyInfo(String propName, int rowIndex) {
        MainEntityType dataEntityType = this.getModel().getDataEntityType();
        IDataEntityProperty property = dataEntityType.findProperty(propName);
        if (property != null) {
            IDataEntityType parent = property.getParent();
            if (parent != null && "entryentity".equals(parent.getName())) {
                Date date = new Date();
                long currUserId = RequestContext.get().getCurrUserId();
                IDataModel model = this.getModel();
                model.setValue("entrymodifier", currUserId, rowIndex);
                model.setValue("entrymodifytime", date, rowIndex);
            }
        }
    }

    /**
     * Only rows added to entryentity are handled. Each new row gets the current user as both
     * creator and modifier, with one timestamp used for both times.
     */
    public void afterAddRow(AfterAddRowEventArgs e) {
        String fieldId = e.getEntryProp().getKeyFieldId();
        if ("entryentity".equals(fieldId)) {
            IDataModel model = this.getModel();
            RowDataEntity[] rowDataEntities = e.getRowDataEntities();

            for (RowDataEntity rowDataEntity : rowDataEntities) {
                int rowIndex = rowDataEntity.getRowIndex();
                Date date = new Date();
                long currUserId = RequestContext.get().getCurrUserId();
                model.setValue("entrycreator", currUserId, rowIndex);
                model.setValue("entrycreatetime", date, rowIndex);
                model.setValue("entrymodifier", currUserId, rowIndex);
                model.setValue("entrymodifytime", date, rowIndex);
            }
        }

    }
}
