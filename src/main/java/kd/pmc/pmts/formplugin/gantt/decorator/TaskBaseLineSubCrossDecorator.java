/*
 * Builds read-only baseline bars for the segments of a gantt task. Only when the task's cross type
 * is TARGET does each subsection entry of the component's data object that has both baseline start
 * and end dates become a copy of the task spanning those dates. The copies are appended to the
 * caller's list. decoratorSubTask simply delegates to getTaskSubsectionCross.
 */
package kd.pmc.pmts.formplugin.gantt.decorator;

import java.util.List;
import java.util.stream.Collectors;

import kd.bd.mpdm.common.gantt.enums.GanttCrossTypeEnum;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttEnumModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskModel;
import kd.bd.mpdm.common.gantt.util.GanttDataUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class TaskBaseLineSubCrossDecorator extends TaskSubCrossDecorator {

    @Override
    public void decoratorSubTask(GanttTaskModel ganttTaskModel, List<GanttTaskModel> subsectionTasks) {
        this.getTaskSubsectionCross(ganttTaskModel, subsectionTasks);
    }

    @Override
    public void getTaskSubsectionCross(GanttTaskModel ganttTaskModel, List<GanttTaskModel> subsectionTasks) {
        // Read before the cross-type check, so it is fetched even when nothing will be added.
        DynamicObjectCollection subsectionEntrys = this.getComponent().getDynobj().getDynamicObjectCollection("subsectionentry");
        if (GanttCrossTypeEnum.TARGET.getValue().equals(ganttTaskModel.getCrossType())) {
            GanttBuildContext context = this.getComponent().getContext();
            String requestId = context.getRequestId();
            DynamicObject object = this.getComponent().getDynobj();
            String id = object.get("id").toString();
            // The size counts entries that will be skipped, so if the last entry has no baseline
            // dates, no segment gets the label.
            int size = subsectionEntrys.size();

            for(int i = 0; i < size; ++i) {
                DynamicObject subsectionEntry = subsectionEntrys.get(i);
                // 未设置基线日期的分段没有基线栏
                if (subsectionEntry.getDate("baseplanstartdate") == null || subsectionEntry.getDate("baseplanenddate") == null) {
                    continue;
                }
                GanttTaskModel subTaskModel = new GanttTaskModel();
                // The copy inherits every property of the parent task, and the lines below
                // override only those that differ for a baseline segment.
                GanttDataUtils.copyProperties(subTaskModel, ganttTaskModel);
                subTaskModel.setTaskSubEntryId(subsectionEntry.getString("id"));
                Long starttime = subsectionEntry.getDate("baseplanstartdate").getTime();
                Long endtime = subsectionEntry.getDate("baseplanenddate").getTime();
                subTaskModel.setAdjustable(false);
                subTaskModel.setIsLine(false);
                subTaskModel.setDraggable(false);
                String entryId = subsectionEntry.getString("id");
                // There is no separator between requestId and crossObj: requestId R, crossObj O,
                // crossType T, id 5 and entry 9 give "RO_T_5_9".
                String taskId = requestId.concat(ganttTaskModel.getCrossObj().concat("_").concat(ganttTaskModel.getCrossType()).concat("_").concat(id).concat("_").concat(entryId));
                subTaskModel.setTaskId(taskId);
                subTaskModel.setStartDate(starttime);
                subTaskModel.setEndDate(endtime);
                subTaskModel.setSubcross(true);
                // Clears any inherited label first, so only the branch below decides what label
                // the segment shows.
                this.setCrossLableToNull(subTaskModel);
                // 只有最后一段显示标签，其余分段去掉标签内容设置菜单
                if (i == size - 1) {
                    this.setGanttLabel(subTaskModel);
                } else {
                    List<GanttEnumModel> menus = ganttTaskModel.getMenus();
                    // Builds a new filtered list, leaving the parent task's menu list unchanged.
                    subTaskModel.setMenus(menus.stream().filter((x) -> {
                        return !x.getCbNumber().equals("labelContentSet");
                    }).collect(Collectors.toList()));
                }

                // Segments are appended in entry order, after whatever the list already holds.
                subsectionTasks.add(subTaskModel);
            }

        }
    }
}
