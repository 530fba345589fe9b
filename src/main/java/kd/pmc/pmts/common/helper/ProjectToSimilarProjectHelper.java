/*
 * Reads the data needed to plan a project from an existing one. It loads full WBS and task objects
 * with every field, reads the links from task to work-card entry in fmm_task_relations, and reads
 * the operation entries of sfc_mromanuftech. Links come back as a map from entry id to task id, so
 * a caller can pass its key set to getMromanuftech(Set) to get the card, entry and group of each
 * linked entry. Card rows are flattened into maps with four keys.
 */
package kd.pmc.pmts.common.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmc.pmts.common.util.FiledSetUtil;

/**
 * 相似项目生成计划：取原项目的WBS、任务，及任务关联的检修工序卡
 */
public class ProjectToSimilarProjectHelper {

    private static final String MROMANUFTECH = "sfc_mromanuftech";

    /**
     * The four aliases here must match the keys that toMaps reads back, so renaming an alias means
     * changing both places.
     */
    private static final String MROMANUFTECH_FIELDS = "id, oprentryentity.id oprentryentity, oprentryentity.workcard workcard,"
            + " oprentryentity.oprprocessgroup oprprocessgroup";

    private ProjectToSimilarProjectHelper() {
    }

    /**
     * Rows are selected by the filters alone. The field list comes from FiledSetUtil, so entry
     * fields are included as entry.field.
     */
    public static DynamicObject[] getWbs(long project, QFilter[] filters) {
        return BusinessDataServiceHelper.load("pmts_wbs", FiledSetUtil.queryAllFileds("pmts_wbs", null), filters);
    }

    public static DynamicObject[] getTask(long project, QFilter[] filters) {
        return BusinessDataServiceHelper.load("pmts_task", FiledSetUtil.queryAllFileds("pmts_task", null), filters);
    }

    /**
     * 任务关联的工序卡：工序卡分录id → 任务id
     */
    public static Map<Long, Long> getMromanuftechEntityIdForTask(Set<String> taskIds) {
        // Only relations whose source is a work-card entry and whose target is one of these tasks
        // are read.
        QFilter filter = new QFilter("targetbilltype", "=", "pmts_task");
        filter.and(new QFilter("targetbillid", "in", taskIds));
        filter.and(new QFilter("sourcebilltype", "=", MROMANUFTECH));
        // The capacity is only a size hint, because one task can own several entries.
        Map<Long, Long> result = new HashMap<>(taskIds.size());
        for (DynamicObject relation : QueryServiceHelper.query("fmm_task_relations", "sourcebillentryid,targetbillid", filter.toArray())) {
            // Relation ids are stored as text, hence the parse. A task linked to three entries
            // appears under three keys. An entry linked to two tasks keeps whichever row comes
            // last.
            result.put(Long.parseLong(relation.getString("sourcebillentryid")), Long.parseLong(relation.getString("targetbillid")));
        }
        return result;
    }

    /**
     * 工序卡分录：id、oprentryentity（分录id）、workcard（工序卡）、oprprocessgroup（工序组）
     */
    public static List<Map<String, Object>> getMromanuftech(Set<Long> entryIds) {
        return toMaps(QueryServiceHelper.query(MROMANUFTECH, MROMANUFTECH_FIELDS, new QFilter("oprentryentity.id", "in", entryIds).toArray()));
    }

    /**
     * 项目的工序卡分录
     */
    public static List<Map<String, Object>> getMromanuftech(Long project) {
        return toMaps(QueryServiceHelper.query(MROMANUFTECH, MROMANUFTECH_FIELDS, new QFilter("projectnum", "=", project).toArray()));
    }

    /**
     * Copies each query row into a HashMap under the same four alias keys. An empty query gives an
     * empty list.
     */
    private static List<Map<String, Object>> toMaps(List<DynamicObject> rows) {
        List<Map<String, Object>> result = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            Map<String, Object> map = new HashMap<>(4);
            for (String key : new String[]{"id", "oprentryentity", "workcard", "oprprocessgroup"}) {
                map.put(key, row.get(key));
            }
            result.add(map);
        }
        return result;
    }
}
