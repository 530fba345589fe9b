/*
 * For a task row, makes one bar per bar setting in the scheme, in the map's order. Each bar gets
 * ids, colour, line flag, menus and six text slots, but start and end are left unset for the
 * wrapping decorators to fill.
 */
package kd.bd.mpdm.common.gantt.ganttmodel.composite;

import java.util.Map;

import kd.bd.mpdm.common.gantt.enums.GanttContentLocationEnum;
import kd.bd.mpdm.common.gantt.enums.GanttCrossObjectEnum;
import kd.bd.mpdm.common.gantt.enums.GanttCrossTypeEnum;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCrossModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskModel;
import kd.bd.mpdm.common.gantt.util.GanttDealDataUtils;
import kd.bd.mpdm.common.gantt.util.GanttMenusUtils;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 基础横道构建：样式方案的每种横道设置一条横道，日期由装饰者填写
 */
public class GanttTaskComponent extends AbstractGanttRowComponent {
    public GanttTaskComponent(DynamicObject dynobj, GanttBuildContext context, GanttRowDataModel row) {
        super(dynobj, context, row);
    }

    @Override
    public void createGanttModel() {
        String objId = row.getObjId();
        // Computed once per row with the same entity-plus-form pattern that buildRow uses for row
        // menus.
        String menuKey = row.getEntityFlag() + "_" + context.getBillFormId();
        for (Map.Entry<String, GanttCrossModel> entry : context.getmGanttViewSchemModel().getCorssSet().entrySet()) {
            GanttCrossModel cross = entry.getValue();
            GanttTaskModel bar = new GanttTaskModel();
            bar.setCrossId(entry.getKey());
            bar.setCrossObj(cross.getCrossObjType());
            bar.setCrossType(cross.getCrossType());
            bar.setCrossObjName(cross.getCrossName());
            bar.setBarColor(cross.getCrossColorVal());
            bar.setIsLine(cross.getIsline());
            // Example: request id r1, object type 1, cross type 2 and id 42 give "r11_2_42_42".
            bar.setTaskId(context.getRequestId() + cross.getCrossObjType() + "_" + cross.getCrossType() + "_" + objId + "_" + objId);
            bar.setParentObjId(objId);
            bar.setGroupId(row.getId());
            // Only plan bars can be stretched or dragged; all other bar types are fixed.
            boolean plan = GanttCrossTypeEnum.PLAN.getValue().equals(cross.getCrossType());
            bar.setAdjustable(plan);
            bar.setDraggable(plan);
            // Only a task plan bar names planstartdate and planenddate as the fields tied to its
            // start and end.
            if (plan && GanttCrossObjectEnum.TASK.getValue().equals(cross.getCrossObjType())) {
                bar.setStarttimeToField("planstartdate");
                bar.setEndtimeToField("planenddate");
            }
            bar.setMenus(GanttMenusUtils.getTaskMenus(menuKey));
            String crossObj = bar.getCrossObj();
            String crossType = bar.getCrossType();
            // All six text slots come from the same helper and differ only in location: above,
            // below, left, right, inside, and the tooltip title.
            bar.setDesc(GanttDealDataUtils.getDescDynamicObject(dynobj, context, crossObj, crossType, GanttContentLocationEnum.UP.getValue()));
            bar.setBotDesc(GanttDealDataUtils.getDescDynamicObject(dynobj, context, crossObj, crossType, GanttContentLocationEnum.DOWN.getValue()));
            bar.setLeftDesc(GanttDealDataUtils.getDescDynamicObject(dynobj, context, crossObj, crossType, GanttContentLocationEnum.LEFT.getValue()));
            bar.setRightDesc(GanttDealDataUtils.getDescDynamicObject(dynobj, context, crossObj, crossType, GanttContentLocationEnum.RIGHT.getValue()));
            bar.setInnerDesc(GanttDealDataUtils.getDescDynamicObject(dynobj, context, crossObj, crossType, GanttContentLocationEnum.CENTRE.getValue()));
            bar.setTitle(GanttDealDataUtils.getDescDynamicObject(dynobj, context, crossObj, crossType, GanttContentLocationEnum.TIP.getValue()));
            // The bar is added to the shared list even though it still has no dates.
            ganttTaskModel.add(bar);
        }
    }
}
