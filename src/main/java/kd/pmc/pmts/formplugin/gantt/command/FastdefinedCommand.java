/*
 * Handles a Gantt quick-define event by creating one new WBS or task from the row the user acted
 * on, saving it and refreshing the Gantt. The row is read from the filter JSON and its record is
 * loaded by id and entity flag. The new record takes that record's project and plan type. The
 * event name decides what is made: fastdefinednextwbs makes a child WBS, a name ending in milepost
 * makes a milestone task, and any other name makes an ordinary task. The number comes from
 * newNumber, which scans every task and WBS already in the project.
 */
package kd.pmc.pmts.formplugin.gantt.command;

import kd.bd.mpdm.common.gantt.ganttevent.itf.AbstractGanttCommand;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 快速定义：任务行插入任务/里程碑（同一WBS下），WBS行插入下级WBS/任务/里程碑
 */
public class FastdefinedCommand extends AbstractGanttCommand {

    @Override
    public void execute(GanttCommandContext ctx) {
        GanttRowDataModel rowModel = GanttUtils.getRowDataModel(ctx.getFilterArg().getFilterDataJson());
        String event = ctx.getEventName();
        // objId must parse as a long and the entity flag is used as the entity name, so a row
        // without an id throws NumberFormatException here.
        DynamicObject source = BusinessDataServiceHelper.loadSingle(Long.parseLong(rowModel.getObjId()), rowModel.getEntityFlag());
        DynamicObject project = source.getDynamicObject("projectnum");
        DynamicObject obj;
        if ("fastdefinednextwbs".equals(event)) {
            obj = BusinessDataServiceHelper.newDynamicObject("pmts_wbs");
            obj.set("name", ResManager.loadKDString("新WBS", "FastdefinedCommand_0", "mmc-fmm-formplugin", new Object[0]));
            obj.set("parent", source);
        } else {
            // Only the event-name suffix is checked, so both task and WBS rows can produce a
            // milestone.
            boolean milestone = event.endsWith("milepost");
            obj = BusinessDataServiceHelper.newDynamicObject("pmts_task");
            obj.set("name", milestone ? ResManager.loadKDString("新里程碑", "FastdefinedCommand_1", "mmc-fmm-formplugin", new Object[0])
                    : ResManager.loadKDString("新任务", "FastdefinedCommand_2", "mmc-fmm-formplugin", new Object[0]));
            obj.set("scheduletype", milestone ? "3" : "1");
            obj.set("executestatus", "1");
            // On a WBS row, that WBS becomes the new task's WBS. On a task row, the task's own WBS
            // is used, so the new task becomes a sibling of that row.
            obj.set("wbs", "pmts_wbs".equals(rowModel.getEntityFlag()) ? source : source.getDynamicObject("wbs"));
        }
        obj.set("number", newNumber(project));
        obj.set("projectnum", project);
        obj.set("plantype", source.getDynamicObject("plantype"));
        obj.set("status", "A");
        SaveServiceHelper.save(new DynamicObject[] {obj});
        // The refresh runs after the save so the Gantt reloads and shows the new row.
        GanttUtils.ganttRefresh(ctx.getView());
    }

    /**
     * 项目编码-序号，序号为项目下WBS与任务的个数与已用的最大序号中较大者加一
     */
    private static String newNumber(DynamicObject project) {
        // Numbers are the project number, a dash and a two-digit-or-more sequence. The sequence is
        // the larger of the count of tasks and WBS items in the project and the highest sequence
        // already used, plus one.
        QFilter filter = new QFilter("projectnum", "=", project.getPkValue());
        int count = QueryServiceHelper.query("pmts_task", "id", filter.toArray()).size()
                + QueryServiceHelper.query("pmts_wbs", "id", filter.toArray()).size();
        String prefix = project.getString("number") + "-";
        for (String entity : new String[] {"pmts_task", "pmts_wbs"}) {
            for (DynamicObject row : QueryServiceHelper.query(entity, "number", filter.toArray())) {
                String number = row.getString("number");
                // Numbers without the project prefix give an empty sequence, which isNumeric
                // rejects. Anything from the first "&" on is dropped. With prefix P1-, the numbers
                // P1-03 and P1-07&2 give 3 and 7.
                String seq = StringUtils.startsWith(number, prefix) ? StringUtils.substringBefore(number.substring(prefix.length()), "&") : "";
                if (StringUtils.isNumeric(seq)) {
                    // With four items in the project and a highest sequence of 7, count becomes
                    // max(4, 7) = 7, so the new number is P1-08.
                    count = Math.max(count, Integer.parseInt(seq));
                }
            }
        }
        // %02d pads to at least two digits, so 5 becomes 05 and 123 stays 123.
        return prefix + String.format("%02d", count + 1);
    }
}
