/*
 * Turns labels on a card into shortcuts that open filtered query lists. initialize loads a
 * label-to-query mapping into QUERYSETTING, and registerListener can only attach click listeners
 * to labels once that map is filled. Clicking a label opens a modal filter form whose close
 * callback carries the label key. A returned filter is rebuilt into QFilters and sent on with
 * sendOperate as a list-form definition. Whether the current user has published the entity decides
 * the page id, the publish flag and an extra plugin.
 */
package kd.pmc.pmpd.formplugin.base;

import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class QueryCardPlugin extends ProjectCardPlugin {

    protected static final String ENTITYKEY = "entitykey";
    protected static final String SHOWKEY = "showkey";
    protected static final String CAPTION = "caption";

    /**
     * Maps each label key to its entity key, show key and caption. Insertion order is kept, and a
     * repeated label key keeps only its last row.
     */
    protected Map<String, Map<String, String>> QUERYSETTING = new LinkedHashMap<>(16);

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Loading happens only while the map is empty. Each result row is one entry of the setting
        // record numbered DEFAULT.
        if (QUERYSETTING.isEmpty()) {
            DynamicObjectCollection query = QueryServiceHelper.query("fmm_quercard_setting",
                    "id,entryentity.labelkey,entryentity.entitykey,entryentity.showkey,entryentity.caption",
                    new QFilter("number", "=", "DEFAULT").toArray());
            for (DynamicObject obj : query) {
                Map<String, String> map = new HashMap<>(3);
                map.put(ENTITYKEY, obj.getString("entryentity.entitykey"));
                map.put(SHOWKEY, obj.getString("entryentity.showkey"));
                map.put(CAPTION, obj.getString("entryentity.caption"));
                QUERYSETTING.put(obj.getString("entryentity.labelkey"), map);
            }
        }

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        for (String key : QUERYSETTING.keySet()) {
            Label label = getControl(key);
            // Label keys with no matching control on this form are skipped rather than failing.
            if (label != null)
                label.addClickListener(this);
        }
        Vector setting = getControl("setting");
        setting.addClickListener(this);
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        Control source = (Control) e.getSource();
        if (source instanceof Label) {
            String key = source.getKey();
            showFilterForm(key);
        }
        if ("setting".equals(source.getKey())) {
            showEntitySelectForm();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        // A filter form closed without data opens nothing.
        if (e.getReturnData() == null)
            return;
        // The action id is the label key given to the CloseCallBack in showFilterForm. Only
        // callbacks from those filter forms therefore open a list.
        if (QUERYSETTING.containsKey(actionId)) {
            showListForm(actionId, (String) e.getReturnData());
        }
    }

    protected void showFilterForm(String labelKey) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("fmm_query_filter");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The map lookup finds an entry because listeners are registered only for keys already in
        // QUERYSETTING.
        formShowParameter.setCustomParam("entity", QUERYSETTING.get(labelKey).get(ENTITYKEY));
        formShowParameter.setCloseCallBack(new CloseCallBack(this, labelKey));
        this.getView().showForm(formShowParameter);
    }

    protected void showListForm(String labelKey, String filterStr) {
        String showKey = QUERYSETTING.get(labelKey).get(SHOWKEY);
        String entityKey = QUERYSETTING.get(labelKey).get(ENTITYKEY);
        String caption = QUERYSETTING.get(labelKey).get(CAPTION);
        // The JSON filter from the filter form is resolved against the entity's metadata.
        // buildFilter then turns it into QFilters, which are appended to the list's own filter
        // parameter.
        FilterCondition filterCondition = SerializationUtils.fromJsonString(filterStr, FilterCondition.class);
        MainEntityType mainType = MetadataServiceHelper.getDataEntityType(entityKey);
        FilterBuilder fb = new FilterBuilder(mainType, filterCondition);
        fb.buildFilter(false);
        ListShowParameter listForm = ShowFormHelper.createShowListForm(showKey, false, 0, false);
        listForm.getListFilterParameter().getQFilters().addAll(fb.getQFilters());
        listForm.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listForm.setAppId("pmts");
        listForm.setCaption(caption);
        listForm.addCustPlugin("kd.pmc.pmpd.formplugin.base.HideFilterContainerApPlugin");
        listForm.setCustomParam("refresh", "1");
        listForm.setCustomParam("entity", entityKey);

        // The page id prefix keeps published and unpublished lists of the same show key on
        // separate pages. Only the unpublished branch adds the toolbar-hiding plugin.
        if (isPublish(entityKey)) {
            listForm.setPageId("publish_" + showKey);
            listForm.setCustomParam("publish", "1");
        } else {
            listForm.addCustPlugin("kd.pmc.pmpd.formplugin.base.HideToolBarPlugin");
            listForm.setPageId("unpublish_" + showKey);
            listForm.setCustomParam("publish", "0");
        }
        sendOperate(FormShowParameter.toJsonString(listForm),
                "fmm_dynamicboard_card",
                "inittab");
    }

    protected boolean isPublish(String entityKey) {
        // Returns true only if a fmm_querydesign record exists whose number equals the entity key,
        // whose creator is the current user, and which is marked published.
        long currUserId = RequestContext.get().getCurrUserId();
        QFilter qFilter = new QFilter("creator", "=", currUserId);
        qFilter = qFilter.and(new QFilter("ispublish", "=", true));
        qFilter = qFilter.and(new QFilter("number", "=", entityKey));
        return QueryServiceHelper.exists("fmm_querydesign", qFilter.toArray());
    }

    protected void showEntitySelectForm(){
        FormShowParameter baseShowParameter = new FormShowParameter();
        baseShowParameter.setFormId("fmm_entityselect");
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(baseShowParameter);
    }

}
