/*
 * Maintains a per-user list of menu shortcuts in the "menus" entry grid and saves it as a
 * fmm_promonit_menuconf record owned by the current user. On new data the grid is filled from that
 * user's record, or from the record(s) flagged sysconf when the user has none. Adding rows through
 * a modal selector, deleting rows, and publishing or unpublishing selected rows each end in
 * saveAndUpdateMenusConf, which rewrites the user's saved entries from the grid. Each menu id is
 * resolved first through AppMetadataCache and then through the Qing menu list of its app; rows
 * that resolve through neither are dropped. Clicking a row's link builds a show parameter for that
 * menu and passes it to the inherited sendOperate.
 */
package kd.pmc.pmpd.formplugin.base;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.pluginnew.QuickLaunchConfigPlugin;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ProjectMonitorRptListPlugin extends ProjectCardPlugin {


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btladd", "btlpublish", "btlunpublish");
        // Hyperlink clicks on the grid are routed to hyperClick and not through the click handler.
        EntryGrid entryGrid = this.getControl("menus");
        entryGrid.addHyperClickListener(this::hyperClick);
    }

    /**
     * Reads the clicked row, resolves its menu and either opens it at once or sends its serialized
     * FormShowParameter to sendOperate with "fmm_dynamicboard_card" and "inittab".
     */
    private void hyperClick(HyperLinkClickEvent event) {
        int row = event.getRowIndex();
        DynamicObject menu = this.getModel().getEntryRowEntity("menus", row);
        String isPublish = menu.getString("publish");
        String appId = menu.getString("appid");
        String menuId = menu.getString("menuid");

        AppMenuInfo appMenuInfo = AppMetadataCache.getAppMenuInfo(appId, menuId);
        boolean isQingMenu = false;
        // menus not found in the app metadata may be Qing analysis menus
        if (appMenuInfo == null) {
            QuickLaunchConfigPlugin launchConfigPlugin = new QuickLaunchConfigPlugin();
            List<AppMenuInfo> menuInfos = launchConfigPlugin.getQingMenuArray(appId);
            if (menuInfos != null) {
                for (AppMenuInfo qingMenu : menuInfos) {
                    if (menuId.equals(qingMenu.getId())) {
                        appMenuInfo = qingMenu;
                        isQingMenu = true;
                        // An unpublished Qing menu ("0") opens directly through OpenPageUtils and
                        // returns, so it never reaches the show-parameter path below; a published
                        // Qing menu only breaks out of the search.
                        if ("0".equals(isPublish)) {
                            Map<String, Object> map = new HashMap();
                            map.put("view", this.getView());
                            map.put("formnumber", qingMenu.getFormId());
                            map.put("parameter", qingMenu.getParams());
                            map.put("menuname", qingMenu.getName().getLocaleValue());
                            map.put("parametertype", null);
                            map.put("openType", null);
                            map.put("permItem", null);
                            OpenPageUtils.openApp(qingMenu.getAppId(), menuId, map, getView());
                            return;
                        }
                        break;
                    }
                }
            }
        }
        if (appMenuInfo == null) {
            return;
        }

        // The menu's stored params are JSON; a blank string leaves an empty map, and the result is
        // copied into a new map before keys are added to it.
        String parameterStr = appMenuInfo.getParams();
        String paramType = appMenuInfo.getParamType();
        Map<String, Object> parameter;
        parameter = new HashMap(0);
        if (StringUtils.isNotBlank(parameterStr)) {
            parameter = SerializationUtils.fromJsonString(parameterStr, Map.class);
        }
        Map<String, Object> openParameter = new HashMap(parameter);
        // For example, a regular menu with paramType "ListShowParameter" gets type "list" plus
        // billFormId, and any other regular menu gets its paramType as type plus formId. Qing
        // menus never get a type key and always get formId.
        if (!isQingMenu && StringUtils.isNotBlank(paramType) && "ListShowParameter".equalsIgnoreCase(paramType)) {
            openParameter.put("type", "list");
            openParameter.put("billFormId", appMenuInfo.getFormId());
        } else {
            if (!isQingMenu) {
                openParameter.put("type", paramType);
            }
            openParameter.put("formId", appMenuInfo.getFormId());
        }
        FormShowParameter formShowParameter = FormShowParameter.createFormShowParameter(openParameter);
        formShowParameter.setPageId(
                this.getView().getPageId() + appMenuInfo.getFormId());
        formShowParameter.setCaption(appMenuInfo.getName().getLocaleValue());
        // The row's publish flag travels with the show parameter as the custom param "publish".
        formShowParameter.setCustomParam("publish", isPublish);
        sendOperate(FormShowParameter.toJsonString(formShowParameter), "fmm_dynamicboard_card", "inittab");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Runs when the form creates new data, so the grid starts from the saved configuration and
        // not from an empty entry.
        initListEntry();
    }

    private void initListEntry() {
        DynamicObjectCollection conf = queryCurrentUserConf();
        if (conf == null || conf.isEmpty()) {
            // A user with no saved rows falls back to the system configuration; when neither has
            // rows the grid stays empty.
            conf = querySysConf();
        }
        if (conf == null || conf.isEmpty()) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        // The column order here must match the order of the values in each addRow call below.
        TableValueSetter tableValueSetter = new TableValueSetter("menuname", "appid", "menuid", "launchtype", "publish");
        for (DynamicObject menu : conf) {
            String appId = menu.getString("appid");
            String menuId = menu.getString("menuid");
            // Rows missing an app id or menu id cannot be looked up and are skipped.
            if (appId == null || menuId == null) {
                continue;
            }
            AppMenuInfo appMenuInfo = AppMetadataCache.getAppMenuInfo(appId, menuId);
            if (appMenuInfo == null) {
                QuickLaunchConfigPlugin launchConfigPlugin = new QuickLaunchConfigPlugin();
                List<AppMenuInfo> menuInfos = launchConfigPlugin.getQingMenuArray(appId);
                if (menuInfos != null) {
                    for (AppMenuInfo qingMenu : menuInfos) {
                        if (menuId.equals(qingMenu.getId())) {
                            appMenuInfo = qingMenu;
                            break;
                        }
                    }
                }
            }

            if (appMenuInfo == null) {
                continue;
            }
            // A menu with no name object gets an empty caption and is still listed.
            String menuName = appMenuInfo.getName() == null ? "" : appMenuInfo.getName().getLocaleValue();
            tableValueSetter.addRow(new Object[]{menuName,
                    appId, menuId, menu.get("launchtype"), menu.get("publish")});
        }
        // All rows are created in one batch inside the model's beginInit/endInit bracket, and
        // updateView is then needed to redraw the grid.
        model.beginInit();
        model.batchCreateNewEntryRow("menus", tableValueSetter);
        model.endInit();
        this.getView().updateView("menus");
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();

        // Publish and unpublish are cancelled before they run when no grid row is selected;
        // hasSelectRow shows the tip in that case.
        if ("btlpublish".equals(key)) {
            if (!hasSelectRow()) {
                evt.setCancel(true);
            }
        } else if ("btlunpublish".equals(key)) {
            if (!hasSelectRow()) {
                evt.setCancel(true);
            }
        }


    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("btladd".equals(key)) {
            showAddMenuForm();
        }
    }

    /**
     * Opens fmm_selectmenus modally with the current menu ids, and the close callback key
     * "addmenus" routes its result to closedCallBack.
     */
    private void showAddMenuForm() {
        Map<String, String> menuMap = getSelectMenuMap();
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("fmm_selectmenus");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setShowTitle(true);
        fsp.setCustomParam("menuMap", SerializationUtils.toJsonString(menuMap));
        fsp.setCloseCallBack(new CloseCallBack(this, "addmenus"));
        this.getView().showForm(fsp);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        if ("addmenus".equals(actionId)) {
            // The selector returns one map per chosen menu, read through the keys
            // "cache_sel_menuId", "cache_sel_appId" and "launchType"; a null result means nothing
            // was chosen.
            List<Map<String, String>> retDatas = (List<Map<String, String>>) event.getReturnData();
            if (retDatas == null){
                return;
            }
            DynamicObjectCollection menus = getModel().getEntryEntity("menus");
            // Ids already in the grid are collected so a re-selected menu is not added twice.
            Set<String> menuIds = menus.stream().map(i -> i.getString("menuid")).collect(Collectors.toSet());
            AbstractFormDataModel model = (AbstractFormDataModel) getModel();
            // Unlike initListEntry, new rows get no publish value, since only four columns are set
            // here.
            TableValueSetter tableValueSetter = new TableValueSetter("menuname", "appid", "menuid", "launchtype");
            for (Map<String, String> menu : retDatas) {
                String menuId = menu.get("cache_sel_menuId");
                if (menuIds.contains(menuId)) {
                    continue;
                }
                String launchType = menu.get("launchType");
                String appId = menu.get("cache_sel_appId");
                AppMenuInfo appMenuInfo = AppMetadataCache.getAppMenuInfo(appId, menuId);
                if (appMenuInfo == null) {
                    // This lookup also retries with the menu id upper-cased before falling back to
                    // the Qing menus.
                    appMenuInfo = AppMetadataCache.getAppMenuInfo(appId, menuId.toUpperCase());
                }
                if (appMenuInfo == null) {
                    QuickLaunchConfigPlugin launchConfigPlugin = new QuickLaunchConfigPlugin();
                    List<AppMenuInfo> menuInfos = launchConfigPlugin.getQingMenuArray(appId);
                    if (menuInfos != null) {
                        for (AppMenuInfo qingMenu : menuInfos) {
                            if (menuId.equals(qingMenu.getId())) {
                                appMenuInfo = qingMenu;
                                break;
                            }
                        }
                    }
                }

                if (appMenuInfo == null) {
                    continue;
                }
                tableValueSetter.addRow(new Object[]{appMenuInfo.getName().getLocaleValue(), appId, menuId, launchType});

            }
            model.beginInit();
            model.batchCreateNewEntryRow("menus", tableValueSetter);
            model.endInit();
            this.getView().updateView("menus");
            // The grid changes are saved right after the rows are added, so the stored
            // configuration stays in step with what is shown.
            saveAndUpdateMenusConf();

        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String key = args.getOperateKey();
        // Each grid-changing operation is followed by a save; publish and unpublish first write
        // "1" or "0" into the selected rows.
        if ("deleteentry".equals(key)) {
            saveAndUpdateMenusConf();
        } else if ("publish".equals(key)) {
            if (this.setPublishStatus("1")) {
                saveAndUpdateMenusConf();
            }
        } else if ("unpublish".equals(key)) {
            if (this.setPublishStatus("0")) {
                saveAndUpdateMenusConf();
            }
        }
    }

    /**
     * Sets the publish field of each selected row to the given value. It returns true in every
     * case, so both of its callers always save afterward.
     */
    private boolean setPublishStatus(String publish) {
        EntryGrid entryGrid = this.getControl("menus");
        int[] selects = entryGrid.getSelectRows();
        for (int select : selects) {
            this.getModel().setValue("publish", publish, select);
        }

        return true;
    }

    /**
     * Returns false and shows a localized tip when no row of the grid is selected; a null
     * selection counts as none.
     */
    public boolean hasSelectRow() {
        EntryGrid entryGrid = this.getControl("menus");
        int[] selects = entryGrid.getSelectRows();
        if (selects == null || selects.length == 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择要执行的数据。", "ProjectMonitorRptListPlugin_0",
                            "mmc-fmm-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * Reuses the user's existing record or creates one with creator_id set to the current user and
     * sysconf false, so a user's own saves never become the system configuration.
     */
    private void saveAndUpdateMenusConf() {
        DynamicObjectCollection menus = getModel().getEntryEntity("menus");
        DynamicObject menusConf = queryCurrentUserConfInfo();
        if (menusConf == null) {
            menusConf = new DynamicObject(EntityMetadataCache.getDataEntityType("fmm_promonit_menuconf"));
            menusConf.set("creator_id", RequestContext.get().getCurrUserId());
            menusConf.set("sysconf", false);
        }
        DynamicObjectCollection menusConfEntry = menusConf.getDynamicObjectCollection("menus");
        // The saved entry is cleared and rebuilt from every grid row, so deleted rows vanish from
        // storage and the stored seq follows the grid order.
        menusConfEntry.clear();
        for (DynamicObject menu : menus) {
            DynamicObject menuInfo = menusConfEntry.addNew();
            menuInfo.set("menuid", menu.get("menuid"));
            menuInfo.set("appid", menu.get("appid"));
            menuInfo.set("launchtype", menu.get("launchtype"));
            menuInfo.set("publish", menu.get("publish"));
            menuInfo.set("seq", menu.get("seq"));
        }
        SaveServiceHelper.saveOperate("fmm_promonit_menuconf", new DynamicObject[]{menusConf}, OperateOption.create());

    }

    /**
     * Maps each listed menu id to its app id so the selector form knows which menus are already
     * present.
     */
    private Map<String, String> getSelectMenuMap() {
        DynamicObjectCollection menus = getModel().getEntryEntity("menus");
        return menus.stream().collect(Collectors.toMap(i -> i.getString("menuid"), i -> i.getString("appid")));
    }

    /**
     * Returns one flat row per saved menu of records created by the current user, aliased to
     * appid, menuid, launchtype and publish, ordered by menus.seq as initListEntry expects.
     */
    public DynamicObjectCollection queryCurrentUserConf() {
        QFilter qFilter = new QFilter("creator", "=", RequestContext.get().getCurrUserId());
        return QueryServiceHelper.query("fmm_promonit_menuconf",
                "menus.appid appid,menus.menuid menuid,menus.launchtype launchtype,menus.publish publish",
                qFilter.toArray(), "menus.seq");
    }

    /**
     * Loads the current user's record as a full object with its menus entry, for
     * saveAndUpdateMenusConf to rewrite; null when the user has none.
     */
    public DynamicObject queryCurrentUserConfInfo() {
        QFilter qFilter = new QFilter("creator", "=", RequestContext.get().getCurrUserId());
        return BusinessDataServiceHelper.loadSingle("fmm_promonit_menuconf",
                "menus.seq,menus.appid,menus.menuid,menus.launchtype,menus.publish",
                qFilter.toArray());
    }

    /**
     * Same flat query as queryCurrentUserConf but filtered on sysconf = true, so entries of every
     * record with that flag are returned together in seq order.
     */
    public DynamicObjectCollection querySysConf() {
        QFilter qFilter = new QFilter("sysconf", "=", true);
        return QueryServiceHelper.query("fmm_promonit_menuconf",
                "menus.appid appid,menus.menuid menuid,menus.launchtype launchtype,menus.publish publish",
                qFilter.toArray(), "menus.seq");
    }
}
