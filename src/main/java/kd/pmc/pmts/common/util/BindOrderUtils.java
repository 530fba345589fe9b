package kd.pmc.pmts.common.util;

import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.form.IFormView;

/**
 * 描述： 任务绑定工单工具
 */
public class BindOrderUtils {

    private BindOrderUtils() {
    }

    /**
     * 甘特图过滤条件中的项目，无则 0
     */
    public static long getProjectId(IFormView view) {
        Object project = GanttUtils.getFilterValue("projectnum.id", view.getPageId());
        return project instanceof Long ? (Long) project : 0L;
    }
}
