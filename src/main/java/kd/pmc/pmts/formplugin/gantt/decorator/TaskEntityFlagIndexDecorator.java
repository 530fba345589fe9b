/*
 * Adjusts one Gantt row after the resource model is built. It picks the row's flag index from the
 * record's fields, copies the sequence-display flag, and trims an "&" suffix from cells showing
 * the row number. Rows with schedule type "3" also lose the task-split menu.
 */
package kd.pmc.pmts.formplugin.gantt.decorator;

import java.util.List;
import java.util.stream.Collectors;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttCellModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttEnumModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.ganttmodel.composite.AbstractResourceDecorator;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 甘特图实体特殊字段处理类
 */
public class TaskEntityFlagIndexDecorator extends AbstractResourceDecorator {

    @Override
    public void createGanttModel() {
        // The decoration runs after the superclass build and reads the row data obtained through
        // getRowdata().
        super.createGanttModel();
        decorateMethod();
    }

    private void decorateMethod() {
        GanttRowDataModel rowData = this.getRowdata();
        int index = rowData.getEntityFlagIndex();
        Boolean importantTask = this.getDynobj().getBoolean("importanttask");
        rowData.setSq(this.getDynobj().getBoolean("showseq"));
        //重点作业
        if (importantTask) {
            // The checks run in order and each later match overwrites the index. An important,
            // special task with schedule type "3" therefore ends at 2.
            index = 3;
        }
        //风险作业
        if(getContext().getShowRisk()) {
            Boolean isSpecial = this.getDynobj().getBoolean("isspecial");
            if (isSpecial) {
                index = 4;
            }
        }
        //里程碑作业
        String scheduleType = this.getDynobj().getString("scheduletype");
        if (StringUtils.equals("3", scheduleType)) {
            index = 2;
        }
        List<GanttCellModel> cellModels = rowData.getCellList();
        if (rowData.getNumber().contains("&")) {
            for (GanttCellModel cellModel : cellModels) {
                // Only cells equal to the full number change. For example, "T01&2" becomes "T01",
                // while other cells keep their values.
                if (StringUtils.isNotEmpty(cellModel.getVal()) && cellModel.getVal().equals(rowData.getNumber())) {
                    cellModel.setVal(cellModel.getVal().split("&")[0]);
                }
            }
        }

        // If no flag matched, the row keeps the index it already had.
        rowData.setEntityFlagIndex(index);

        //里程碑布局移除作业分裂菜单
        if (StringUtils.equals(this.getDynobj().getString("scheduletype"), "3")) {
            List<GanttEnumModel> ganttEnumModels = rowData.getMenus();
            // A filtered copy replaces the menu list, dropping every entry whose cbNumber is
            // "taskSplit".
            List<GanttEnumModel> collect = ganttEnumModels.stream().filter(ganttEnumModel -> !StringUtils.equals(ganttEnumModel.getCbNumber(), "taskSplit")).collect(Collectors.toList());
            rowData.setMenus(collect);
        }
    }


}
