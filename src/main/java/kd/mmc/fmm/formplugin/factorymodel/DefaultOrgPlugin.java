/*
 * Keeps the call-in organization, warehouse and location fields of the form consistent and narrows
 * what each one's F7 list offers. When an organization is set, the warehouse becomes mandatory.
 * Changing the organization clears the warehouse, and changing the warehouse clears the location.
 * Before a list opens, beforeF7Select routes on the control key. The organization list is limited
 * to the orgs returned by OrgUnitServiceHelper for the creating org. The warehouse list is limited
 * to enabled, set-up warehouses of the chosen organization. The location list is limited to the
 * location rows of the chosen warehouse.
 */
package kd.mmc.fmm.formplugin.factorymodel;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class DefaultOrgPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void afterBindData(EventObject e) {
        // This only turns the must-input flag on when loaded data already has an organization; it
        // is never turned off here, so propertyChanged handles the reverse case.
        super.afterBindData(e);
        Object callInOrg = getModel().getValue("callinorg");
        FieldEdit callinwarehouse = getView().getControl("callinwarehouse");
        if (callInOrg != null) {
            callinwarehouse.setMustInput(true);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        final String propertyName = e.getProperty().getName();
        // A location is picked from the chosen warehouse's rows, so any previous location becomes
        // stale when the warehouse changes.
        if (StringUtils.equals("callinwarehouse", propertyName)) { //仓库
            getModel().setValue("callinlocation", null);
        }
        if (StringUtils.equals("callinorg", propertyName)) { //组织
            Object callInOrg = getModel().getValue("callinorg");
            FieldEdit callinwarehouse = getView().getControl("callinwarehouse");
            // The warehouse list is filtered by organization, so the old warehouse is cleared
            // whenever the organization changes, including when it is cleared.
            getModel().setValue("callinwarehouse", null);
            if (callInOrg != null) {
                callinwarehouse.setMustInput(true);
            } else{
                callinwarehouse.setMustInput(false);
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without these registrations beforeF7Select would never fire for the three fields.
        BasedataEdit callInOrg = getView().getControl("callinorg");
        BasedataEdit callInWarehouse = getView().getControl("callinwarehouse");
        BasedataEdit callInLocation = getView().getControl("callinlocation");
        callInOrg.addBeforeF7SelectListener(this);
        callInWarehouse.addBeforeF7SelectListener(this);
        callInLocation.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        final ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        final Control source = (Control) e.getSource();
        final String key = source.getKey();
        // Keys other than the three registered fields fall through and leave the list unfiltered.
        switch (key) {
            case "callinorg":
                beforeCallInOrgF7(e, showParameter);
                break;
            case "callinwarehouse":
                beforeCallInWarehouseF7(e, showParameter);
                break;
            case "callinlocation":
                beforeCallInLocationF7(e);
                break;
            default:
                break;
        }
    }

    /**
     * 过滤调入库存组织
     */
    private void beforeCallInOrgF7(BeforeF7SelectEvent e, ListShowParameter showParameter) {
        // The creating organization is a precondition; without it the selection is cancelled and a
        // tip is shown.
        if (getModel().getValue("createorg") != null) {
            final DynamicObject createOrg = (DynamicObject) getModel().getValue("createorg");
            // The call passes the fixed codes shown plus the creating org's primary key and
            // returns the ids of the related organizations.
            List<Long> idList = OrgUnitServiceHelper.getAllToOrg("04", "05", (Long) createOrg.getPkValue());
            // When no related orgs come back, no filter is added and the list stays unrestricted.
            if (idList.isEmpty()) {
                return;
            }
            // When the only related org is the creating org itself (for example, a result of
            // [createOrg id]), the method also returns without a filter.
            if (idList.size() == 1) {
                if (idList.contains(createOrg.getPkValue())) {
                    return;
                }
            }
            // The creating org joins the allowed ids when its fisinventory flag is true; a
            // duplicate id is harmless in an "in" filter.
            if (createOrg.getBoolean("fisinventory")) {
                idList.add((Long) createOrg.getPkValue());
            }
            showParameter = (ListShowParameter) e.getFormShowParameter();
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", idList));
        } else {
            getView().showTipNotification(ResManager.loadKDString("请先录入调入库存组织", "DefaultOrgPlugin_0", "mmc-fmm-formplugin", new Object[0]));
            e.setCancel(true);
        }
    }

    /**
     * 过滤调入仓库
     */
    private void beforeCallInWarehouseF7(BeforeF7SelectEvent e, ListShowParameter showParameter) {
        final DynamicObject callInOrg = (DynamicObject) getModel().getValue("callinorg");
        if (callInOrg != null) {
            QFilter orgFilter = new QFilter("org.id", "=", callInOrg.getPkValue());
            // Only setup rows with both status fields equal to "B" and enable equal to "1" for the
            // chosen organization qualify.
            QFilter initstatusFilter = new QFilter("initstatus","=","B");
            QFilter startStatusFilter = new QFilter("startstatus","=","B");
            QFilter enableFilter = new QFilter("enable", "=", "1");
            DynamicObjectCollection col = QueryServiceHelper.query("im_warehousesetup", "warehouse.id", new QFilter[]{orgFilter ,initstatusFilter ,startStatusFilter
                    ,enableFilter} );
            ArrayList<Object> warehouseIds = new ArrayList<>();
            for (int i=0;i<col.size();i++) {
                warehouseIds.add(col.get(i).get("warehouse.id"));
            }
            // The list is restricted to exactly the warehouse ids collected from the matching
            // setup rows.
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", warehouseIds));
        } else {
            getView().showErrorNotification(ResManager.loadKDString("请先录入“调入库存组织”。",
                    "DefaultOrgPlugin_2", "mmc-fmm-formplugin", new Object[0]));
            e.setCancel(true);
        }
    }

    /**
     * 过滤调入仓位
     */
    private void beforeCallInLocationF7(BeforeF7SelectEvent e) {
        // Locations depend on the chosen warehouse, so without one the selection is cancelled.
        final DynamicObject callInWarehouse = (DynamicObject) getModel().getValue("callinwarehouse");
        if (callInWarehouse != null) {
            setLocationFilter(callInWarehouse.getLong("id"), e);
        } else {
            getView().showTipNotification(ResManager.loadKDString("请先录入调入仓库", "DefaultOrgPlugin_1", "mmc-fmm-formplugin", new Object[0]));
            e.setCancel(true);
        }
    }

    /**
     * 根据仓库过滤仓位
     *
     * @param warehouseId 仓库ID
     * @param e 事件源
     */
    private void setLocationFilter(Long warehouseId, BeforeF7SelectEvent e) {
        final List<Object> locationList = new ArrayList<>();
        // The full warehouse record is loaded because the location ids live in its entry rows, not
        // in the F7 value.
        final DynamicObject warehouse = BusinessDataServiceHelper.loadSingle(warehouseId, "bd_warehouse");
        DynamicObjectCollection col = warehouse.getDynamicObjectCollection("entryentity");
        for (DynamicObject dynamicObject : col) {
            final DynamicObject location = dynamicObject.getDynamicObject("location");
            // Rows without a location are skipped.
            if (location != null) {
                locationList.add(location.getPkValue());
            }
        }
        // If the warehouse has no locations, no filter is added and the location list is not
        // narrowed.
        if (!locationList.isEmpty()) {
            final ListShowParameter listShowParameter = (ListShowParameter) e.getFormShowParameter();
            QFilter qfilter = new QFilter("id", "in", locationList);
            listShowParameter.getListFilterParameter().getQFilters().add(qfilter);
        }
    }
}
