/*
 * Splits one Gantt task bar into one bar per subsection entry of the component's source record,
 * and fills bar labels. A subclass gets the component through setGanttDecorator, which must come
 * first because every method reads it, and implements decoratorSubTask. getTaskSubsectionCross
 * handles only task-object bars of plan or percent type. Each segment copies the parent, takes its
 * dates from its entry and starts locked and unlabelled. Plan segments then get borders and
 * dragging, percent segments get a shortened end, and the last segment gets labels. The segmented
 * flag, border lines and sub entry ids set here decide where TaskLinkDecorator attaches link
 * lines.
 */
package kd.pmc.pmts.formplugin.gantt.decorator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bd.mpdm.common.gantt.enums.GanttContentLocationEnum;
import kd.bd.mpdm.common.gantt.enums.GanttCrossObjectEnum;
import kd.bd.mpdm.common.gantt.enums.GanttCrossTypeEnum;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttEnumModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskModel;
import kd.bd.mpdm.common.gantt.ganttmodel.composite.AbstractGanttComponent;
import kd.bd.mpdm.common.gantt.util.GanttDataUtils;
import kd.bd.mpdm.common.gantt.util.GanttDealDataUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.pmc.pmpd.common.util.TimeUnitUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 任务跨阶段计划视图装饰者
 */
public abstract class TaskSubCrossDecorator {

    /**
     * Null until setGanttDecorator is called.
     */
    private AbstractGanttComponent component = null;

    public void setGanttDecorator(AbstractGanttComponent mComponent) {
        this.component = mComponent;
    }

    public AbstractGanttComponent getComponent() {
        return component;
    }

    public abstract void decoratorSubTask(GanttTaskModel ganttTaskModel, List<GanttTaskModel> subsectionTasks);

    public void setGanttLabel(GanttTaskModel ganttTaskModel) {
        // Each of the six label positions is resolved separately from the record, the context, the
        // cross object and the type; the title uses the TIP position.
        String up = GanttDealDataUtils.getDescDynamicObject(component.getDynobj(), component.getContext(),
                ganttTaskModel.getCrossObj(), ganttTaskModel.getCrossType(), GanttContentLocationEnum.UP.getValue());
        String down = GanttDealDataUtils.getDescDynamicObject(component.getDynobj(), component.getContext(),
                ganttTaskModel.getCrossObj(), ganttTaskModel.getCrossType(), GanttContentLocationEnum.DOWN.getValue());
        String left = GanttDealDataUtils.getDescDynamicObject(component.getDynobj(), component.getContext(),
                ganttTaskModel.getCrossObj(), ganttTaskModel.getCrossType(), GanttContentLocationEnum.LEFT.getValue());
        String right = GanttDealDataUtils.getDescDynamicObject(component.getDynobj(), component.getContext(),
                ganttTaskModel.getCrossObj(), ganttTaskModel.getCrossType(), GanttContentLocationEnum.RIGHT.getValue());
        String innerDesc = GanttDealDataUtils.getDescDynamicObject(component.getDynobj(), component.getContext(),
                ganttTaskModel.getCrossObj(), ganttTaskModel.getCrossType(), GanttContentLocationEnum.CENTRE.getValue());
        String title = GanttDealDataUtils.getDescDynamicObject(component.getDynobj(), component.getContext(),
                ganttTaskModel.getCrossObj(), ganttTaskModel.getCrossType(), GanttContentLocationEnum.TIP.getValue());
        ganttTaskModel.setDesc(up);
        ganttTaskModel.setInnerDesc(innerDesc);
        ganttTaskModel.setBotDesc(down);
        ganttTaskModel.setRightDesc(right);
        ganttTaskModel.setLeftDesc(left);
        ganttTaskModel.setTitle(title);
    }

    public void setCrossLableToNull(GanttTaskModel ganttTaskModel) {
        // Blanks the same six positions that setGanttLabel fills, so segments show nothing unless
        // they are labelled later.
        ganttTaskModel.setDesc("");
        ganttTaskModel.setInnerDesc("");
        ganttTaskModel.setBotDesc("");
        ganttTaskModel.setRightDesc("");
        ganttTaskModel.setLeftDesc("");
        ganttTaskModel.setTitle("");
    }

    public void getTaskSubsectionCross(GanttTaskModel ganttTaskModel, List<GanttTaskModel> subsectionTasks) {
        // 获取分段信息
        DynamicObjectCollection subsectionEntrys = component.getDynobj().getDynamicObjectCollection("subsectionentry");
        // 只处理任务对象的计划或完工百分比类型
        if (!GanttCrossObjectEnum.TASK.getValue().equals(ganttTaskModel.getCrossObj())
                || (!GanttCrossTypeEnum.PLAN.getValue().equals(ganttTaskModel.getCrossType())
                && !GanttCrossTypeEnum.PERCENT.getValue().equals(ganttTaskModel.getCrossType()))) {
            // Other cross objects or types return without adding any segment.
            return;
        }
        GanttBuildContext context = getComponent().getContext();
        String requestId = context.getRequestId();
        DynamicObject object = getComponent().getDynobj();
        String id = object.get("id").toString();
        int size = subsectionEntrys.size();
        BigDecimal hundred = new BigDecimal(100);
        for (int i = 0; i < size; i++) {
            // 看板绘制分段数据
            DynamicObject subsectionEntry = subsectionEntrys.get(i);
            GanttTaskModel subTaskModel = new GanttTaskModel();
            // The parent's properties are copied first, then the per-segment ones are overridden;
            // the sub entry id later serves as a link end in TaskLinkDecorator.
            GanttDataUtils.copyProperties(subTaskModel, ganttTaskModel);
            subTaskModel.setTaskSubEntryId(subsectionEntry.getString("id"));
            // Both dates come from the entry and must be present, since getTime is called on them;
            // the end uses the "subsubplanenddate" field.
            Long starttime = subsectionEntry.getDate("subplanstartdate").getTime();
            Long endtime = subsectionEntry.getDate("subsubplanenddate").getTime();
            // Defaults are locked, unbordered and unlabelled; plan segments are unlocked further
            // down.
            subTaskModel.setAdjustable(false);
            subTaskModel.setIsLine(false);
            subTaskModel.setDraggable(false);
            subTaskModel.setLeftLine(false);
            subTaskModel.setRightLine(false);
            setCrossLableToNull(subTaskModel);
            // 绘制完工线
            if (StringUtils.equals(GanttCrossTypeEnum.PERCENT.getValue(), ganttTaskModel.getCrossType())) {
                DynamicObject timeunit = object.getDynamicObject("durationunit");
                BigDecimal subplantime = subsectionEntry.getBigDecimal("subplantime");
                // Rounded to two decimals with HALF_UP, then stripped, so 40.005 becomes 40.01 and
                // 40.00 becomes 40 in the label.
                BigDecimal subfinishpercent = subsectionEntry.getBigDecimal("subfinishpercent")
                        .setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
                // 不为0才处理进度线
                if (timeunit != null && subfinishpercent.compareTo(BigDecimal.ZERO) > 0) {
                    // Example: subplantime 10 and percent 40 give 10 × 0.4 = 4 units of the
                    // duration unit counted from the segment start, and that date becomes the bar
                    // end. Without a duration unit a positive percent keeps the planned end, and a
                    // zero percent drops the segment.
                    Date planEndTime = TimeUnitUtils.calEndDate(timeunit.getString("number"),
                            subsectionEntry.getDate("subplanstartdate"),
                            subplantime.multiply(subfinishpercent.divide(hundred)));
                    endtime = planEndTime.getTime();
                    // Percent text appears only when the parent has an inner label; on the last
                    // segment setGanttLabel replaces it.
                    if (StringUtils.isNotBlank(ganttTaskModel.getInnerDesc()))
                        subTaskModel.setInnerDesc(subfinishpercent.toPlainString().concat("%"));
                } else if (subfinishpercent.compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
            }
            // 增加边框
            if (StringUtils.equals(GanttCrossTypeEnum.PLAN.getValue(), ganttTaskModel.getCrossType())) {
                // Only the outer segments get borders: the first gets a left line, the last a
                // right line, and a single segment gets both. TaskLinkDecorator checks these lines
                // before drawing links.
                if (i == 0 || i == size - 1) {
                    subTaskModel.setIsLine(true);
                    subTaskModel.setLeftLine(i == 0 ? true : false);
                    subTaskModel.setRightLine(i == size - 1 ? true : false);
                }
                subTaskModel.setDraggable(true);
                subTaskModel.setAdjustable(true);
            }
            // 最后一段设置标签信息，其余分段去掉标签设置菜单
            if (i == size - 1) {
                // Only the last segment is labelled; the others keep the parent's menus minus
                // "labelContentSet", so label settings open only from the last segment.
                setGanttLabel(subTaskModel);
            } else {
                List<GanttEnumModel> menus = ganttTaskModel.getMenus();
                subTaskModel.setMenus(menus.stream().filter(x -> !x.getCbNumber().equals("labelContentSet")).collect(Collectors.toList()));
            }
            String entryId = subsectionEntry.getString("id");
            // Example: request id "R", cross object "A", cross type "B", record id "7" and entry
            // id "9" give "RA_B_7_9".
            String taskId = requestId.concat(ganttTaskModel.getCrossObj().concat("_").concat(ganttTaskModel.getCrossType())
                    .concat("_").concat(id).concat("_").concat(entryId));
            subTaskModel.setTaskId(taskId);
            subTaskModel.setStartDate(starttime);
            subTaskModel.setEndDate(endtime);
            // Marks the model as segmented, which makes getCrossTaskLink in TaskLinkDecorator take
            // its segment path.
            subTaskModel.setSubcross(true);
            subsectionTasks.add(subTaskModel);
        }
    }
}
