package kd.pmc.pmts.formplugin.gantt.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import standin.Host;
import standin.Runner;

class GanttCommandTest {

    private static String run(String page, String... lines) {
        String[] open = {"user 1 org 100", "data gantt/project.json", "data gcmd/gcmd.json", "list " + page, "filter projectnum.id 10"};
        String[] all = Arrays.copyOf(open, open.length + lines.length);
        System.arraycopy(lines, 0, all, open.length, lines.length);
        return Runner.run(all);
    }

    private static String event(String event, String args) {
        return "event ganttctl " + event + " " + args;
    }

    @Test
    void gcmd1TaskSplitOpensTheSegmentsAndRefreshesOnClose() {
        String out = run("pmts_task_gantt", event("taskSplit", "{\"rowId\":\"pmts_task_3002\"}"), "return {\"ok\":true}");
        assertTrue(out.contains("show form pmts_task_subsection\n> return {\"ok\":true}\nclosed pmts_task_subsection\ndata ganttctl:"), out);
        assertTrue(out.endsWith("operation refresh: success"), out);
    }

    @Test
    void gcmd1RefusesTasksWithoutDurationFinishedTasksAndMilestones() {
        String out = run("pmts_task_gantt", event("taskSplit", "{\"rowId\":\"pmts_task_3004\"}"),
                event("taskSplit", "{\"rowId\":\"pmts_task_3101\"}"), event("taskSplit", "{\"rowId\":\"pmts_task_3102\"}"));
        assertTrue(out.contains("tip: 无工期任务不需拆分。"), out);
        assertTrue(out.contains("tip: 任务实际完成进度已达100%，无需拆分。"), out);
        assertTrue(out.endsWith("tip: 里程碑不需拆分。"), out);
        assertFalse(out.contains("show form"), out);
    }

    @Test
    void gcmd2SplitDetailsOpenReadOnlyOnHistoryPages() {
        String out = run("pmts_task_gantt_history", event("tasksplitview", "{\"rowId\":\"pmts_task_3102\"}"),
                event("tasksplitview", "{\"rowId\":\"pmts_task_3002\"}"));
        assertTrue(out.contains("tip: 里程碑无拆分详情。"), out);
        assertTrue(out.endsWith("show form pmts_task_subsection"), out);
        assertEquals(OperationStatus.VIEW, Host.current().getFormShowParameter().getStatus());
    }

    @Test
    void gcmd3ResourceDetailReportOfTheEventsTaskOrTheRowsTask() {
        String out = run("pmts_task_gantt", event("viewResourceDetail", "{\"taskEntryId\":\"3003\"}"),
                event("viewResourceDetail", "{\"rowId\":\"pmts_task_3001\"}"));
        assertTrue(out.contains("show form pom_resready filter [projectfilter = 10, projecttaskfilter = 3003, dimenradiogroup = 1]"), out);
        assertTrue(out.endsWith("show form pom_resready filter [projectfilter = 10, projecttaskfilter = 3001, dimenradiogroup = 1]"), out);
    }
}
