/*
 * Restricts a list to the newest version task per project and version type: setFilter queries
 * matching version tasks by creation time and adds the last id per pair as a list filter.
 */
package kd.pmc.pmts.formplugin.gantt;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmc.pmts.business.helper.ProjectPlanReleaseHelper;

/**
 * 发布插件
 *
 */
public class ProjectPlanReleaseListPlugin extends AbstractListPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        getView().getPageCache().put("isShow", "1");
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        Map<Object, Object> latestMap = new LinkedHashMap<>(16);
        IListView view = (IListView)getView();
        String billFormId = view.getBillFormId();
        // 追加默认过滤条件
        QFilter qFilter = new QFilter("versiontype", "in", ProjectPlanReleaseHelper.PLANTYPE_VERSIONTYPE.values());
        // Keeps the helper's version types except the one mapped to 0L.
        qFilter = qFilter.and(new QFilter("versiontype", "!=", ProjectPlanReleaseHelper.PLANTYPE_VERSIONTYPE.get(0L)));

        // 仅展示最新发布版本
        if (StringUtils.equals("fmm_projectplan_release", billFormId)) {
            // Replaces the earlier filter, so this form shows only that type.
            qFilter = new QFilter("versiontype", "=", ProjectPlanReleaseHelper.PLANTYPE_VERSIONTYPE.get(0L));
        }

        // Ascending createtime means later rows overwrite earlier ones below.
        DynamicObjectCollection versions = QueryServiceHelper.query("mpdm_gantt_version_task", "id,projectnum,versiontype",
            qFilter.toArray(), "createtime");
        for (DynamicObject version : versions) {
            // Rows id 10 then 20 for project P1 and one type share a key, leaving 20.
            latestMap.put(version.get("projectnum") + "_" + version.get("versiontype"), version.get("id"));
        }

        // One row per pair remains in the list.
        e.getQFilters().add(new QFilter("id", "in", latestMap.values()));

    }

}
