/*
 * Helpers for the task schedule Gantt view. One reads the cached build context of a page to report
 * whether the current view scheme draws link lines. The other loads the Gantt data source
 * configured for pmts_task, which the link commands read for their entry field names.
 */
package kd.pmc.pmts.common.helper;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;
import kd.bd.mpdm.common.gantt.util.GanttCacheUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 任务进度甘特图的帮助
 */
public class TaskScheduleHelper {

    /** 当前甘特图样式方案的横道设置都未开启连线时返回方案名称，否则为空 */
    public String isLineByGanttView(String pageId) {
        GanttBuildContext context = (GanttBuildContext) GanttCacheUtils.getCacheBigObject(pageId, "ganttBuildContext");
        DynamicObject scheme = context == null ? null : context.getmJobViewSchemObj();
        // An empty string stands both for a missing context or scheme and for a scheme with lines
        // on.
        if (scheme == null) {
            return "";
        }
        // One cross row with isline on is enough to return empty. The name comes back only when
        // every row is off, which includes a scheme with no cross rows.
        for (DynamicObject cross : scheme.getDynamicObjectCollection("crossentry")) {
            if (cross.getBoolean("isline")) {
                return "";
            }
        }
        return scheme.getString("name");
    }

    /** 任务的甘特图数据源 */
    public static DynamicObject getDataSourceIntoCache() {
        return BusinessDataServiceHelper.loadSingle("mpdm_ganttsource", "*", new QFilter("entity", "=", "pmts_task").toArray());
    }
}
