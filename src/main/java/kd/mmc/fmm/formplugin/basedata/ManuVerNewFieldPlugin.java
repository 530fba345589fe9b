/*
 * Narrows the lookup lists of a manufacturing bill's inbound fields: inbound warehouse, inbound
 * location and receiving org (inwarorg). registerListener makes this plugin the before-F7 listener
 * of those three controls, and beforeF7Select branches on the property name. Warehouses are scoped
 * by createorg and locations by the chosen inwarehouse. Receiving orgs come from
 * getInwareOrgFilter, which goes from createorg to a view-10 source org and returns all of that
 * org's view-05 targets.
 */
package kd.mmc.fmm.formplugin.basedata;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bd.mpdm.common.mftorder.helper.WarehouseHelper;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class ManuVerNewFieldPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {

  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    // 获取仓库、库位、组织控件，为其添加F7监听
    BasedataEdit ware = (BasedataEdit) this.getControl("inwarehouse");
    ware.addBeforeF7SelectListener(this);
    BasedataEdit locate = (BasedataEdit) this.getControl("inwarelocation");
    locate.addBeforeF7SelectListener(this);
    BasedataEdit org = (BasedataEdit) this.getControl("inwarorg");
    org.addBeforeF7SelectListener(this);
  }

  @Override
  public void beforeF7Select(BeforeF7SelectEvent event) {
    // 入库仓库F7参照弹出前事件
    if (event.getProperty().getName().equals("inwarehouse")) {
      List<QFilter> filList = new ArrayList<>(16);
      QFilter fil1 = new QFilter("status", "=", "C");
      filList.add(fil1);
      QFilter fil2 = new QFilter("enable", "=", "1");
      filList.add(fil2);
      // 获取生产组织id
      DynamicObject orgObj = (DynamicObject) this.getModel().getValue("createorg");
      // 若生产组织id为空,提示生产组织为空，且终止事件
      if (orgObj == null) {
        this.getView().showTipNotification(ResManager
            .loadKDString("生产组织为空", "ManuVerNewFieldPlugin_0", "mmc-fmm-formplugin"));
        event.setCancel(true);
        return;
      }
      // The warehouse list is scoped directly by createorg, with status C, enable 1, base-data and
      // finish-init filters. setQFilters replaces the lookup's existing filters, unlike the other
      // two branches, which append.
      Long prodOrg = orgObj.getLong("id");
      // 根据基础资料获取组织过滤条件
      QFilter fil3 = BaseDataServiceHelper.getBaseDataFilter("bd_warehouse", prodOrg);
      filList.add(fil3);
      // 初始完成仓库（bd_warehouse）
      Long[] wareSet = WarehouseHelper.getAllFinishInitWarehouseIDs(prodOrg);
      QFilter fil4 = new QFilter("id", "in", wareSet);
      filList.add(fil4);
      // 进行过滤
      ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
      showParameter.getListFilterParameter().setQFilters(filList);
    }
    // 入库库位F7参照弹出前事件
    if (event.getProperty().getName().equals("inwarelocation")) {
      // 获取入库仓库
      DynamicObject wareObj = (DynamicObject) this.getModel().getValue("inwarehouse");
      // A missing warehouse shows a tip but leaves the event uncancelled, so the location list
      // opens without the warehouse filter.
      if (wareObj == null) {
        // 若仓库不存在则提示该仓库信息为空，且不执行后续操作
        this.getView().showTipNotification(ResManager
            .loadKDString("入库仓库为空", "ManuVerNewFieldPlugin_1", "mmc-fmm-formplugin"));
        return;
      }
      Long wareId = wareObj.getLong("id");
      // 构造QFilter
      QFilter fil = new QFilter("id", "=", wareId);
      // 查询仓库下的库位
      DynamicObjectCollection wareData =
          QueryServiceHelper.query("bd_warehouse", "entryentity.location", new QFilter[]{fil});
      List<Long> locationIds = new ArrayList<>(16);
      // 循环仓库数据包的长度
      for (int i = 0; i < wareData.size(); i++) {
        // Each query row is one entry of the warehouse's entryentity, so this collects one
        // location id per entry.
        locationIds.add(wareData.get(i).getLong("entryentity.location"));
      }
      QFilter filLoc = new QFilter("id", "in", locationIds);
      ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
      // 进行过滤
      showParameter.getListFilterParameter().getQFilters().add(filLoc);
    }
    // 领货组织F7参照弹出前事件
    if (event.getProperty().getName().equals("inwarorg")) {
      // 获取生产组织id
      DynamicObject orgObj = (DynamicObject) this.getModel().getValue("createorg");
      // 若生产组织id为空,提示生产组织为空，且终止事件
      if (orgObj == null) {
        this.getView().showTipNotification(ResManager
            .loadKDString("生产组织为空", "ManuVerNewFieldPlugin_0", "mmc-fmm-formplugin"));
        event.setCancel(true);
        return;
      }
      Long prodOrg = orgObj.getLong("id");
      // The id-in filter is added even when the returned list is empty.
      List<Long> ids = getInwareOrgFilter(prodOrg);
      QFilter filOrg = new QFilter("id", "in", ids);
      ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
      // 进行过滤
      showParameter.getListFilterParameter().getQFilters().add(filOrg);
    }
  }

  /**
   * 描述：<p>获取需要通过OrgUnitServiceHelper查询对应领货组织</p>
   * @param mftOrg 生产组织id
   * @return List<Long> 领货组织ids
   */
  private List<Long> getInwareOrgFilter(Long mftOrg) {
    List<Long> filterList = new ArrayList<>();
    // The source org is found by one of three routes. If createorg has fisaccounting set, it is
    // the source itself. Otherwise the first org from getFromOrgs (view 04 to view 10) is used. If
    // that list is empty, the id from getCompanyByOrg is used. The source org's view-05 targets
    // become the list.
    if (this.checkOrgIsAccount(mftOrg)) {
      // 若生产组织是核算组织，查其在10视图到05视图关系下的所有组织ids
      List<Long> allToOrg =
          OrgUnitServiceHelper.getAllToOrg("10", "05", mftOrg);
      if (!allToOrg.isEmpty()) {
        filterList.addAll(allToOrg);
      }
    } else {
      // 查询该生产组织作为终点的核算组织（起点），若没有对内关系，则查财务组织再作为终点去找核算组织（身份法人财税法人的起点）
      List<Long> fromOrgs = OrgUnitServiceHelper.getFromOrgs("04", mftOrg, "10");
      if (fromOrgs.isEmpty()) {
        // 查财务组织再作为终点去找核算组织（身份法人财税法人的起点）
        Map<String, Object> map =
            OrgUnitServiceHelper.getCompanyByOrg(mftOrg, Boolean.FALSE, Boolean.TRUE);
        // A null or empty map falls back to source id 0L. The cast assumes the map's id value is a
        // Long.
        Object fromOrg = map != null && !map.isEmpty() ? map.get("id") : 0L;
        Long longFromOrg = (Long) fromOrg;
        List<Long> allToOrg =
            OrgUnitServiceHelper.getAllToOrg("10", "05", longFromOrg);
        if (!allToOrg.isEmpty()) {
          filterList.addAll(allToOrg);
        }
      } else {
        // 查询对内关系生产组织作为终点的核算组织（起点），取第一个
        Long fromOrg = fromOrgs.get(0);
        List<Long> allToOrg =
            OrgUnitServiceHelper.getAllToOrg("10", "05", fromOrg);
        if (!allToOrg.isEmpty()) {
          filterList.addAll(allToOrg);
        }
      }
    }
    return filterList;
  }

  /**
   * 描述：<p>判断生产组织是否为核算组织</p>
   * @param orgid 生产组织id
   * @return true or false
   */
  private boolean checkOrgIsAccount(Long orgid) {
    // 调用BusinessDataServiceHelper的loadSingleFromCache()方法，获取组织动态对象
    DynamicObject dyOrg = BusinessDataServiceHelper.loadSingleFromCache(orgid, "bos_org");
    return dyOrg.getBoolean("fisaccounting");
  }

}
