/*
 * Fills new task data from the Gantt chart's current filter and manages task ordering and the
 * project's first day. The two setFilterValueToGanttTask variants copy the filtered project and
 * plan type, one onto a form model and one onto a task object. setTaskOrderNo numbers a batch of
 * tasks after each project's existing maximum and saves them. queryDayOneDate reads the start of
 * the task flagged as day one for a version.
 */
package kd.pmc.pmts.business.helper;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bd.mpdm.common.gantt.util.GanttBigObjectCache;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 项目任务取值帮助
 */
public class PmtsTaskValueHelper {
    /**
     * Pairs of filter key and target field: the project filter goes to "projectnum" and the plan
     * type filter to "plantype".
     */
    private static final String[][] FILTER_FIELDS = {{"projectnum.id", "projectnum"}, {"plantype.id", "plantype"}};

    /**
     * 把甘特图当前过滤条件（缓存 filterStr）中的项目、计划类型带到新任务上
     */
    public static void setFilterValueToGanttTask(IDataModel model, IFormView ganttListView) {
        // The filter JSON is read from the Gantt big-object cache under the page id of the Gantt
        // list view.
        String filterStr = (String) GanttBigObjectCache.get(ganttListView.getPageId(), "filterStr");
        Map<String, Object> filterMap = JSONObject.parseObject(filterStr);
        for (String[] field : FILTER_FIELDS) {
            JSONObject filter = (JSONObject) filterMap.get(field[0]);
            JSONArray values = filter == null ? null : filter.getJSONArray("value");
            // Only the first filter value is used, and only when it is a non-empty string; for
            // example ["1001"] sets the field to id 1001.
            if (values != null && !values.isEmpty() && values.get(0) != null && !values.getString(0).isEmpty()) {
                // Long.parseLong fails on a non-numeric first value.
                model.setItemValueByID(field[1], Long.parseLong(values.getString(0)));
            }
        }
    }

    /**
     * 把甘特图当前过滤条件中的项目、计划类型带到新建的任务对象上
     */
    public static void setFilterValueToGanttTask(DynamicObject task, IFormView ganttView) {
        // With no Gantt view, the task is left as it is.
        if (ganttView == null) {
            return;
        }
        for (String[] field : FILTER_FIELDS) {
            Object value = GanttUtils.getFilterValue(field[0], ganttView.getPageId());
            // Values that are not Long, including null, are skipped, so the field keeps its
            // current value.
            if (value instanceof Long) {
                task.set(field[1], value);
            }
        }
    }

    /**
     * 新任务排在其项目任务的最后：顺序号依次接在项目已有任务的最大顺序号之后，并保存
     */
    public static void setTaskOrderNo(List<DynamicObject> tasks) {
        // Caches the running maximum order number per project, so the database is queried once per
        // project in the batch.
        Map<Long, Integer> maxOrderNo = new HashMap<>();
        Set<Object> ids = new HashSet<>();
        // The batch's own ids are excluded from the query, so their current order numbers do not
        // count toward the maximum.
        tasks.forEach(task -> ids.add(task.getPkValue()));
        for (DynamicObject task : tasks) {
            long projectId = task.getLong("projectnum_id");
            Integer orderNo = maxOrderNo.get(projectId);
            if (orderNo == null) {
                orderNo = 0;
                QFilter filter = new QFilter("projectnum", "=", projectId).and(new QFilter("id", "not in", ids));
                // Scans every other task of the project for the highest "orderno"; a project with
                // none starts from 0.
                for (DynamicObject other : QueryServiceHelper.query("pmts_task", "orderno", filter.toArray())) {
                    orderNo = Math.max(orderNo, other.getInt("orderno"));
                }
            }
            // Pre-increment assigns the next number. Example: existing max 5, two batch tasks in
            // that project get 6 and 7.
            task.set("orderno", ++orderNo);
            maxOrderNo.put(projectId, orderNo);
        }
        // The whole batch is saved after numbering, in list order.
        SaveServiceHelper.save(tasks.toArray(new DynamicObject[0]));
    }

    private PmtsTaskValueHelper() {
    }

    /** 项目第一天：该版本（0 为当前计划）中标记为第一天的任务的计划开始日期，无则 null */
    public static Date queryDayOneDate(long projectId, Long versionId) {
        QFilter filter = new QFilter("projectnum", "=", projectId).and("isdayone", "=", true);
        if (versionId == null || versionId == 0L) {
            filter.and(new QFilter("version.id", "is null", null).or("version.id", "=", 0L));
        } else {
            filter.and("version.id", "=", versionId);
        }
        // Only id and planstartdate are read; queryOne returns a single flagged task.
        DynamicObject dayOne = QueryServiceHelper.queryOne("pmts_task", "id,planstartdate", filter.toArray());
        return dayOne == null ? null : dayOne.getDate("planstartdate");
    }
}
