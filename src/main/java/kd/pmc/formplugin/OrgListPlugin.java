/*
 * Narrows a bill list's main organization filters to a set of org ids loaded from org-structure
 * rows, and blocks the new button when that filter column has no options. The field key comes from
 * getMainOrg, and each handler does nothing when it is empty. filterColumnSetFilter and
 * filterContainerBeforeF7Select both add an id-in filter built by getCtrlUnitOrgIds. That method
 * keeps its result as JSON in the page cache. filterContainerInit must run before beforeItemClick,
 * because it stores the caption that beforeItemClick looks for.
 */
package kd.pmc.formplugin;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrgListPlugin extends AbstractListPlugin {

    private static final String ID_SUFFIX = ".id";
    private static final String NAME_SUFFIX = ".name";
    private static final String NUMBER_SUFFIX = ".number";
    /**
     * Page-cache key for the JSON of the org id set built by getCtrlUnitOrgIds.
     */
    private static final String CACHEKEY_ORG = "bill_ctrlorgids";

    // 缓存key, 存放 组织的标签名
    private static final String CACHEKEY_ORG_CAPTION = "org_caption";

    /**
     * 往组织下拉列表里只加入需要的组织
     * @param args 参数
     */
    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        String mainOrg = getMainOrg();
        if(StringUtils.isEmpty(mainOrg)){
            return;
        }

        String fieldName = args.getFieldName();
        // For a main org key of org, the names matched are org.name, org.number and org.id, and
        // all three get the same id-in filter.
        if((mainOrg + NAME_SUFFIX).equals(fieldName) ||
                (mainOrg + NUMBER_SUFFIX).equals(fieldName) ||
                (mainOrg + ID_SUFFIX).equals(fieldName)){
            args.addCustomQFilter(new QFilter("id","in",getCtrlUnitOrgIds()));
        }
    }

    /**
     * 设置过滤控制容器 哪些列不用
     * @param args 参数
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        String mainOrg = getMainOrg();
        if(StringUtils.isEmpty(mainOrg)){
            return;
        }

        // 主组织字段id版
        String mainOrgId = mainOrg + ID_SUFFIX;
        String mainOrgName = mainOrg + NAME_SUFFIX;
        String mainOrgNumber = mainOrg + NUMBER_SUFFIX;

        // 修改组织过滤字段的控制类型
        args.getCommonFilterColumns()
                .stream()
                .filter(filterColumn -> {
                    String fieldName = filterColumn.getFieldName();
                    return mainOrgNumber.equals(fieldName) ||
                            mainOrgName.equals(fieldName) ||
                            mainOrgId.equals(fieldName);
                })
                .findFirst()
                .ifPresent(filterColumn -> {
                    CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
                    // 改为单选
                    commonFilterColumn.setMulti(false);
                    // 必输
                    commonFilterColumn.setMustInput(true);
                    List<ComboItem> comboItems = commonFilterColumn.getComboItems();
                    // The caption is stored only when the column has no combo items, and
                    // beforeItemClick treats its presence as the signal to cancel tblnew. Nothing
                    // in this class removes the key once it is set.
                    if(comboItems.isEmpty()){
                        // 记录org字段的caption
                        getPageCache().put(CACHEKEY_ORG_CAPTION,commonFilterColumn.getCaption().getLocaleValue());
                    }
                });

        // 方案过滤中去掉组织名称和编码字段
        List<FilterColumn> schemeFilterColumns = args.getSchemeFilterColumns();
        // Only the name and number variants are removed from scheme filtering, so the id column
        // stays available there.
        schemeFilterColumns.removeIf(schemeFilterColumn -> schemeFilterColumn.getFieldName().equals(mainOrgName) ||
                schemeFilterColumn.getFieldName().equals(mainOrgNumber));
    }

    /**
     * 这里是控制org过滤列的f7数据范围
     * @param args 参数
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // Only the id form of the field is compared here, unlike filterColumnSetFilter, which also
        // accepts name and number.
        if(StringUtils.equals(fieldName,getMainOrg() + ID_SUFFIX)){
            args.addCustomQFilter(new QFilter("id","in",getCtrlUnitOrgIds()));
        }
    }

    /**
     * 新增之前, 判断组织过滤字段是否有值
     * @param evt 参数
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getItemKey();
        if("tblnew".equals(itemKey)){
            // 缓存中有组织标签名, 说明组织过滤字段没有可选值
            String caption = getPageCache().get(CACHEKEY_ORG_CAPTION);
            // The stored value itself is not checked: any stored caption shows the formatted
            // message and cancels the click.
            if(caption != null){
                getView().showErrorNotification(
                        String.format(
                                ResManager.loadKDString("%s为空不能执行新增操作。","OrgListPlugin_0",
                                "mmc-pmts-formplugin"),caption));
                evt.setCancel(true);
            }
        }
    }

    /**
     * 查询项目管理方案的控制单元
     * @return 组织ids
     */
    private Set<Object> getCtrlUnitOrgIds(){
        String cacheJson = getPageCache().get(CACHEKEY_ORG);
        // A cached set is returned without querying. It is the JSON written at the end of this
        // method by an earlier call on the same page.
        if(cacheJson != null){
            return SerializationUtils.fromJsonString(cacheJson, Set.class);
        }
        // These four conditions are the same as in OrgEditPlugin: enabled org, control unit, not
        // frozen, and view number ProjectManageSchemeDefault.
        QFilter[] qFilters = new QFilter[4];
        qFilters[0] = new QFilter("org.enable", "=", Boolean.TRUE);
        // 必须是控制单元
        qFilters[1] = new QFilter("isctrlunit", "=", Boolean.TRUE);
        // 未冻结
        qFilters[2] = new QFilter("isfreeze", "=", Boolean.FALSE);
        // 使用项目管理方案的
        qFilters[3] = new QFilter("view.number", "=", "ProjectManageSchemeDefault");
        Map<Object, DynamicObject> dbStructure = BusinessDataServiceHelper.loadFromCache("bos_org_structure",
                "org",
                qFilters);
        // An empty result is returned without being cached, so the next call queries again.
        if(dbStructure.isEmpty()){
            return Collections.emptySet();
        }
        Set<Object> ids = new HashSet<>(dbStructure.size());
        for (Map.Entry<Object, DynamicObject> entry : dbStructure.entrySet()) {
            ids.add(entry.getValue().get("org_id"));
        }
        // Only a non-empty set is cached, so later filter and F7 events on this page reuse it.
        getPageCache().put(CACHEKEY_ORG, SerializationUtils.toJsonString(ids));
        return ids;
    }

    /**
     * The casts assume the view is a list view and its entity a bill type. Callers treat an empty
     * result as having no main org and skip their filtering.
     */
    private String getMainOrg(){
        IListView view = (IListView) getView();
        BillEntityType billEntityType = (BillEntityType) view.getListModel().getDataEntityType();
        return billEntityType.getMainOrg();
    }
}
