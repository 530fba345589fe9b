package kd.pmc.pmts.business.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 任务取值帮助
 */
public class PmtsTaskValueHelper {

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
        DynamicObject dayOne = QueryServiceHelper.queryOne("pmts_task", "id,planstartdate", filter.toArray());
        return dayOne == null ? null : dayOne.getDate("planstartdate");
    }
}
