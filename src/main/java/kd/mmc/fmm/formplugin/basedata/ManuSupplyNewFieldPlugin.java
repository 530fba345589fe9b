/*
 * Sets up the supply fields of a manufacturing bill: supply stock org (supstockorgid), supply
 * warehouse and supply location. registerListener attaches beforeF7Select to those three controls,
 * and each lookup list is then narrowed from current model values: stock orgs from createorg,
 * warehouses from supstockorgid, and locations from the chosen warehouse. When useorg changes
 * while number is blank and status is A, both beforePropertyChanged and propertyChanged call
 * setSupOrgValue. That method picks a stock org from the org's inventory flag and its 04-to-05
 * business relations. propertyChanged also clears the location when the warehouse changes, and
 * clears both when the stock org changes.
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
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class ManuSupplyNewFieldPlugin extends AbstractBillPlugIn
    implements BeforeF7SelectListener {

  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    // 获取仓库、库位、组织控件，为其添加F7监听
    BasedataEdit ware = (BasedataEdit) this.getControl("supwarehouseid");
    ware.addBeforeF7SelectListener(this);
    BasedataEdit locate = (BasedataEdit) this.getControl("suplocationid");
    locate.addBeforeF7SelectListener(this);
    BasedataEdit org = (BasedataEdit) this.getControl("supstockorgid");
    org.addBeforeF7SelectListener(this);
  }

  @Override
  public void beforePropertyChanged(PropertyChangedArgs e) {
    super.beforePropertyChanged(e);
    ChangeData[] changeSet = e.getChangeSet();
    // Only the first change entry is read. Its new value is cast to Long and passed to
    // setSupOrgValue as an id, which takes the by-id path (mode 1) there.
    Object value = changeSet[0].getNewValue();
    String field = e.getProperty().getName();
    Object num = this.getModel().getValue("number");
    String status = this.getModel().getValue("status").toString();
    // Auto-derivation runs only while number is blank and status is A. Calling toString on both
    // values means neither field may be null here.
    if ("".equals(num.toString())) {
      if ("A".equals(status)) {
        // 当物料状态为初始化时
        if ("useorg".equals(field)) {
          // 若是字段为使用组织，根据代码生产物料初始化使用组织、生产库存组织联动设置
          Long orgId = (Long) value;
          this.setSupOrgValue(orgId);
        }
      }
    }
  }

  @Override
  public void propertyChanged(PropertyChangedArgs e) {
    super.propertyChanged(e);
    String field = e.getProperty().getName();
    if ("supwarehouseid".equals(field)) {
      // Resets the location to id 0, because locations are offered per warehouse and the old one
      // may not belong to the new warehouse.
      this.getModel().setItemValueByID("suplocationid", 0L);
    }
    if ("supstockorgid".equals(field)) {
      // 当生产组织变更后，将供货仓库和供货库位值清空
      this.getModel().setItemValueByID("suplocationid", 0L);
      this.getModel().setItemValueByID("supwarehouseid", 0L);
    }
    // This runs after the clearing above, whatever the field. For useorg it derives the stock org
    // again, this time from createorg as a DynamicObject, which takes the object path (mode 0) in
    // setSupOrgValue.
    Object num = this.getModel().getValue("number");
    String status = this.getModel().getValue("status").toString();
    if ("".equals(num.toString())) {
      if ("A".equals(status)) {
        // 当物料状态为初始化时
        if ("useorg".equals(field)) {
          // 若是字段为使用组织，根据代码生产物料初始化使用组织、生产库存组织联动设置
          DynamicObject createOrg = (DynamicObject) this.getModel().getValue("createorg");
          this.setSupOrgValue(createOrg);
        }
      }
    }
  }

  /**
   * 描述：<p>设置生产库存组织</p>
   *
   * @param org 使用组织
   */
  private void setSupOrgValue(Object org) {
    Long id;
    OrgRelationParam param;
    // 定义标识,标识为0时，设置动态对象,标识为1时，设置对象主键,标识为2时，设置0
    int mode = 0;
    // The argument type decides the mode. A DynamicObject gives its id and keeps mode 0, so the
    // object itself can be written back. A Long fails the cast, is used as the id directly and
    // sets mode 1, so the field is written by id.
    try {
      DynamicObject orgObj = (DynamicObject) org;
      id = orgObj.getLong("id");
      param = this.getOrgParam(id);

    } catch (ClassCastException exp) {
      id = (Long) org;
      param = this.getOrgParam(id);
      // 标识为1,设置对象主键
      mode = 1;
    }
    // 调用OrgUnitServiceHelper的getOrgRelation()方法，获取组织关系,由04视图向05视图查询关系
    Map<String, Object> relationMap = OrgUnitServiceHelper.getOrgRelation(param);
    // Outcomes in order: the org itself if fisinventory is set; otherwise 0 when the relation map
    // has no data rows; otherwise an org taken from its business relations. Example: org 100
    // without inventory, related ids [200, 300] and default relation 300: rows 200 and 300 are
    // loaded, and row 300 becomes the stock org.
    if (this.checkOrgIsProduce(id)) {
      // 若使用组织启用了生产库存，则生产库存组织=使用组织
      if (mode == 1) {
        // 设置使用组织
        this.getModel().setItemValueByID("supstockorgid", id);
      } else {
        // 设置动态对象
        this.getModel().setValue("supstockorgid", org);
      }
    } else if (relationMap == null || relationMap.isEmpty() || relationMap.get("data") == null
        || ((ArrayList) relationMap.get("data")).size() == 0) {
      // 若组织关系为空或无关系数据时
      // 设置生产库存组织值
      mode = 2;
    } else {
      // 调用OrgUnitServiceHelper的getBizRelationOrgIds()方法，获取业务关系中所有组织id
      List<Long> ids = OrgUnitServiceHelper.getBizRelationOrgIds(param);
      // 构造QFilter，按ids过滤组织
      QFilter fil = new QFilter("id", "in", ids);
      // 调用加载方法，加载满足过滤条件的数据包
      DynamicObject[] objects = BusinessDataServiceHelper.load("bos_org", "id", new QFilter[]{fil});
      // 调用OrgUnitServiceHelper的getDefaultOrgRelation()方法，获取生产组织的默认关系组织
      long defOrgId = OrgUnitServiceHelper.getDefaultOrgRelation(param);
      // With a non-zero default, only a loaded row with that id is written, so if none matches,
      // the field keeps its current value. With no default, the first loaded row is used.
      if (ids.size() != 0) {
        if (defOrgId != 0) {
          for (DynamicObject obj : objects) {
            if (obj.getLong("id") == defOrgId) {
              this.getModel().setValue("supstockorgid", obj);
            }
          }
        } else {
          this.getModel().setValue("supstockorgid", objects[0]);
        }
      } else {
        mode = 2;
      }
    }
    // Mode 2 is set only by the two no-relation cases. The other branches have already written the
    // field.
    if (mode == 2) {
      // 设置值为0
      this.getModel().setValue("supstockorgid", 0L);
    }
  }

  @Override
  public void beforeF7Select(BeforeF7SelectEvent event) {
    // 供货仓库F7参照弹出前事件
    if ("supwarehouseid".equals(event.getProperty().getName())) {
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
            .loadKDString("生产组织为空", "ManuSupplyNewFieldPlugin_0", "mmc-fmm-formplugin"));
        event.setCancel(true);
        return;
      }
      // Warehouses are scoped by supstockorgid, and createorg is only checked for presence. A
      // missing stock org cancels the lookup without showing a tip.
      DynamicObject supOrg = (DynamicObject) this.getModel().getValue("supstockorgid");
      // 若生产库存组织为空，终止事件
      if (supOrg == null) {
        event.setCancel(true);
        return;
      }
      Long prodOrg = supOrg.getLong("id");
      // 根据基础资料获取组织过滤条件
      QFilter fil3 = BaseDataServiceHelper.getBaseDataFilter("bd_warehouse", prodOrg);
      filList.add(fil3);
      // 初始完成仓库（bd_warehouse）
      Long[] wareSet = WarehouseHelper.getAllFinishInitWarehouseIDs(prodOrg);
      // A warehouse must pass the base-data filter for the stock org and also be among the
      // finish-init ids that WarehouseHelper returns for it.
      QFilter fil4 = new QFilter("id", "in", wareSet);
      filList.add(fil4);
      // 进行过滤
      ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
      // setQFilters replaces any filters already on the lookup, whereas the location, stock org
      // and configure code branches append to the existing list.
      showParameter.getListFilterParameter().setQFilters(filList);
    }
    // 供货库位F7参照弹出前事件
    if ("suplocationid".equals(event.getProperty().getName())) {
      // 获取供货仓库
      DynamicObject wareObj = (DynamicObject) this.getModel().getValue("supwarehouseid");
      // A missing warehouse shows a tip but does not cancel the event, so the location list still
      // opens without the warehouse filter.
      if (wareObj == null) {
        // 若仓库不存在则提示该仓库信息为空，且不执行后续操作
        this.getView().showTipNotification(ResManager
            .loadKDString("入库仓库为空", "ManuSupplyNewFieldPlugin_1", "mmc-fmm-formplugin"));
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
    // 生产库存F7参照弹出前事件
    if ("supstockorgid".equals(event.getProperty().getName())) {
      // 获取生产组织
      DynamicObject orgObj = (DynamicObject) this.getModel().getValue("createorg");
      // 若生产组织id为空,提示生产组织为空，且终止事件
      if (orgObj == null) {
        this.getView().showTipNotification(ResManager
            .loadKDString("生产组织为空", "ManuSupplyNewFieldPlugin_2", "mmc-fmm-formplugin"));
        event.setCancel(true);
        return;
      }
      Long orgId = orgObj.getLong("id");
      // Candidates are computed with the same getOrgParam relation and fisinventory check that
      // setSupOrgValue uses.
      List<Long> ids = getSupOrgFilter(orgId);
      // 通过构造的QFilter过滤满足结果包的数据
      QFilter filOrg = new QFilter("id", "in", ids);
      ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
      // 进行过滤
      showParameter.getListFilterParameter().getQFilters().add(filOrg);

    }
    // 配置代码的可用状态过滤
    if ("configurecodeid".equals(event.getProperty().getName())) {
      QFilter filMatStatus = new QFilter("enable", "=", "1");
      ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
      showParameter.getListFilterParameter().getQFilters().add(filMatStatus);
    }
  }

  /**
   * 描述：<p>获取生产库存组织范围</p>
   * @param orgId 生产组织id
   * @return 生产库存组织范围
   */
  private List<Long> getSupOrgFilter(Long orgId) {
    // 跟生产组织有业务关系的组织，以及启用了生产库存的生产组织本身
    List<Long> filterList = new ArrayList<>();
    // Relation orgs are added only when the relation map has data rows, and then orgId is appended
    // if it has inventory. Example: org 100 with inventory and relation ids [200] gives [200,
    // 100]. An org present on both sides appears twice, which the id-in filter tolerates.
    OrgRelationParam param = this.getOrgParam(orgId);
    // 调用OrgUnitServiceHelper的getOrgRelation()方法，根据参数信息取内部关系信息
    Map<String, Object> relationMap = OrgUnitServiceHelper.getOrgRelation(param);
    if (relationMap != null && !relationMap.isEmpty() && relationMap.get("data") != null
        && ((ArrayList) relationMap.get("data")).size() != 0) {
      // 调用OrgUnitServiceHelper的getBizRelationOrgIds()方法根据条件获取组织集合
      List<Long> ids = OrgUnitServiceHelper.getBizRelationOrgIds(param);
      // 为filterList添加元素
      filterList.addAll(ids);
    }
    // 根据校验使用组织是否启用生产库存
    if (this.checkOrgIsProduce(orgId)) {
      // 为filterList添加元素
      filterList.add(orgId);
    }
    return filterList;
  }

  /**
   * 描述：<p>检测组织是否启用生产库存</p>
   * @param orgid 组织id
   * @return true or false
   */
  private boolean checkOrgIsProduce(Long orgid) {
    // 调用BusinessDataServiceHelper的loadSingleFromCache()方法，获取组织动态对象
    DynamicObject dyOrg = BusinessDataServiceHelper.loadSingleFromCache(orgid, "bos_org",
        "fisinventory");
    // Only fisinventory is loaded, so only that field can be read from dyOrg.
    return dyOrg.getBoolean("fisinventory");
  }

  /**
   * 描述：<p>组织关系参数</p>
   * @param orgId 组织id
   * @return OrgRelationParam 组织关系参数
   */
  private OrgRelationParam getOrgParam(Long orgId) {
    // getOrgRelation, getBizRelationOrgIds and getDefaultOrgRelation all receive this parameter,
    // so all three read relations from this org in view 04 toward view 05.
    OrgRelationParam param = new OrgRelationParam();
    // 设置组织id
    param.setOrgId(orgId);
    // 设置组织发起视图标识为04
    param.setFromViewType("04");
    // 设置组织目标视图标识为05
    param.setToViewType("05");
    // 设置组织关系需要查询的方向 组织A为主体 向组织B进行关系查询
    param.setDirectViewType("toorg");
    return param;
  }

}
