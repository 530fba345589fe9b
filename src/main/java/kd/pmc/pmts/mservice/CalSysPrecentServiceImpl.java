/*
 * Recomputes each given task's completion percentage as the average of its subsection percentages,
 * weighted by each subsection's plan time. It saves only tasks whose subsections have a positive
 * total plan time. For example, subsections of 2 and 6 time units at 50 and 100 percent give (100
 * + 600) / 8 = 87.50.
 */
package kd.pmc.pmts.mservice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * pmts 系统完成百分比服务（ICalSysPrecentService）：拆分任务的完成百分比按各拆分段的计划工期加权计算
 */
public class CalSysPrecentServiceImpl {

    public void calSysPrecent(Set<Long> taskIds) {
        List<DynamicObject> changed = new ArrayList<>();
        for (DynamicObject task : BusinessDataServiceHelper.load("pmts_task", "id,finishpercent,subsectionentry.subplantime,subsectionentry.subfinishpercent",
                new QFilter[] {new QFilter("id", "in", taskIds)})) {
            BigDecimal time = BigDecimal.ZERO;
            BigDecimal done = BigDecimal.ZERO;
            for (DynamicObject sub : task.getDynamicObjectCollection("subsectionentry")) {
                time = time.add(sub.getBigDecimal("subplantime"));
                done = done.add(sub.getBigDecimal("subplantime").multiply(sub.getBigDecimal("subfinishpercent")));
            }
            // A task with no subsections, or a zero total plan time, keeps its old percentage and
            // isn't saved, which also avoids dividing by zero.
            if (time.signum() > 0) {
                // The result is rounded half up to two decimals, so 700/3 gives 233.33.
                task.set("finishpercent", done.divide(time, 2, RoundingMode.HALF_UP));
                changed.add(task);
            }
        }
        SaveServiceHelper.update(changed.toArray(new DynamicObject[0]));
    }
}
