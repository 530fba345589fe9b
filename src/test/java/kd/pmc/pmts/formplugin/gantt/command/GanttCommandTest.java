/*
 * Runs gantt control events on the project 10 task gantt, or on its history page, through the
 * scripted Runner. The checks cover the dialogs opened, the stored records changed and the bars
 * pushed in the last gantt build. The data comes from gantt/project.json and gcmd/gcmd.json. Some
 * tests also read the Store or Host.current() after the run to check saved values or the show
 * status of the last opened form.
 */
package kd.pmc.pmts.formplugin.gantt.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import standin.Host;
import standin.Runner;
import standin.Store;

class GanttCommandTest {

    private static String run(String page, String... lines) {
        // The page argument picks the list opened, so the same setup serves the gantt and its
        // history view.
        String[] open = {"user 1 org 100", "data gantt/project.json", "data gcmd/gcmd.json", "list " + page, "filter projectnum.id 10"};
        // copyOf pads the array with nulls to the full length, and arraycopy then fills the tail
        // with the test's lines.
        String[] all = Arrays.copyOf(open, open.length + lines.length);
        System.arraycopy(lines, 0, all, open.length, lines.length);
        return Runner.run(all);
    }

    private static String event(String event, String args) {
        return "event ganttctl " + event + " " + args;
    }

    /** The printed line holding all the fragments, or null. */
    private static String line(String out, String... fragments) {
        return out.lines().filter(l -> Arrays.stream(fragments).allMatch(l::contains)).findFirst().orElse(null);
    }

    /** What the last gantt build pushed to the control. */
    private static String lastBuild(String out) {
        // lastIndexOf keeps only the final build. If no build was printed the index is -1 and
        // substring throws.
        return out.substring(out.lastIndexOf("data ganttctl:"));
    }

    /** The task rows of the last build, in their order. */
    private static List<String> taskRows(String out) {
        List<String> ids = new ArrayList<>();
        // Only pmts_task rows match the pattern. WBS rows are skipped, and ids come out in the
        // order the bars were pushed.
        Matcher m = Pattern.compile("objId:(\\d+),entityFlag:pmts_task").matcher(lastBuild(out));
        while (m.find()) {
            ids.add(m.group(1));
        }
        return ids;
    }

    @Test
    void gcmd1TaskSplitOpensTheTasksSegmentsAndRefreshesOnClose() {
        // Task 3003 has segments 30031 and 30032. "close" shuts the form without a result. Task
        // 3002 shows no segments, and returning a result triggers a rebuild and a refresh.
        String out = run("pmts_task_gantt", event("taskSplit", "{\"rowId\":\"pmts_task_3003\"}"), "print entry subsectionentry", "close",
                event("taskSplit", "{\"rowId\":\"pmts_task_3002\"}"), "print entry subsectionentry", "return {\"ok\":true}");
        assertTrue(out.contains("show form pmts_task_subsection\n> print entry subsectionentry\nrow subsectionentry{id=30031"), out);
        assertTrue(out.contains("row subsectionentry{id=30032"), out);
        assertTrue(out.contains("show form pmts_task_subsection\n> print entry subsectionentry\n> return {\"ok\":true}\nclosed pmts_task_subsection returning {\"ok\":true}\ndata ganttctl:"), out);
        assertTrue(out.endsWith("operation refresh: success"), out);
    }

    @Test
    void gcmd1RefusesTasksWithoutDurationFinishedTasksAndMilestones() {
        // Tasks 3004, 3101 and 3102 each stop at their own tip, and no form is shown for any of
        // them.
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
        // Host.current() still holds the form opened for 3002, which must be read-only.
        assertEquals(OperationStatus.VIEW, Host.current().getFormShowParameter().getStatus());
    }

    @Test
    void gcmd3ResourceDetailReportOfTheEventsTaskOrTheRowsTask() {
        String out = run("pmts_task_gantt", event("viewResourceDetail", "{\"taskEntryId\":\"3003\"}"),
                event("viewResourceDetail", "{\"rowId\":\"pmts_task_3001\"}"));
        // Reads the task from taskEntryId (3003) or from the row id (3001), and always passes
        // project 10 with dimension 1.
        assertTrue(out.contains("show form pom_resready filter [projectfilter = 10, projecttaskfilter = 3003, dimenradiogroup = 1]"), out);
        assertTrue(out.endsWith("show form pom_resready filter [projectfilter = 10, projecttaskfilter = 3001, dimenradiogroup = 1]"), out);
    }

    @Test
    void gcmd4DragMovesBothPlanDatesAndResizeSetsTheEndAndDuration() {
        // Bar ids count builds: R2 is the first build, R3 comes after the drag and R4 after the
        // resize. Dragging to 03-11 keeps the length, ending on 03-13. The resize then ends on
        // 03-16, and 16 minus 11 gives plantime 5.
        String out = run("pmts_task_gantt", event("dragTask", "{\"taskId\":\"R2-task_plan_3002_3002\",\"startDate\":\"2026-03-11\"}"),
                event("adjustTask", "{\"taskId\":\"R3-task_plan_3002_3002\",\"endDate\":\"2026-03-16\"}"));
        assertTrue(line(out, "taskId:R3-task_plan_3002_3002", "startDate:2026-03-11", "endDate:2026-03-13") != null, out);
        assertTrue(line(lastBuild(out), "taskId:R4-task_plan_3002_3002", "startDate:2026-03-11", "endDate:2026-03-16") != null, out);
        assertEquals(5, Store.get("pmts_task", 3002L).getBigDecimal("plantime").intValue());
    }

    @Test
    void gcmd4MovingASplitTaskMovesItsSegmentsAndResizingASegmentMovesItsEdge() {
        // Dragging segment 30032 to 03-17 moves 30031 as well. Advancing 2 days shifts both back.
        // Resizing 30031 to end on 03-14 leaves 30032 at 03-15 to 03-18, and subplantime becomes
        // 3, from 14 minus 11.
        String out = run("pmts_task_gantt", event("dragTask", "{\"taskId\":\"R2-task_plan_3003_30032\",\"startDate\":\"2026-03-17\"}"),
                event("advanceChangeTask", "{\"rowId\":\"pmts_task_3003\",\"days\":2}"),
                event("adjustTask", "{\"taskId\":\"R4-task_plan_3003_30031\",\"endDate\":\"2026-03-14\"}"));
        assertTrue(line(out, "taskId:R3-task_plan_3003_30031", "startDate:2026-03-13", "endDate:2026-03-15") != null, out);
        assertTrue(line(out, "taskId:R3-task_plan_3003_30032", "startDate:2026-03-17", "endDate:2026-03-20") != null, out);
        assertTrue(line(out, "taskId:R4-task_plan_3003_30031", "startDate:2026-03-11", "endDate:2026-03-13") != null, out);
        String last = lastBuild(out);
        assertTrue(line(last, "taskId:R5-task_plan_3003_30031", "startDate:2026-03-11", "endDate:2026-03-14") != null, out);
        assertTrue(line(last, "taskId:R5-task_plan_3003_30032", "startDate:2026-03-15", "endDate:2026-03-18") != null, out);
        assertEquals(3, Store.get("pmts_task", 3003L).getDynamicObjectCollection("subsectionentry").get(0).getBigDecimal("subplantime").intValue());
    }

    @Test
    void gcmd4CrosslineStoresALinkAndCrosslinedeleteRemovesTheBarsLinks() {
        String out = run("pmts_task_gantt", event("crossline",
                "{\"fromTaskId\":\"R2-task_plan_3002_3002\",\"toTaskId\":\"R2-task_plan_3003_30031\",\"startLinePosType\":\"right\",\"endLinePosType\":\"left\"}"),
                event("crosslinedelete", "{\"rowId\":\"pmts_task_3002\"}"));
        // The link leaves the right of T2's bar and reaches the left of 3003's first segment.
        assertTrue(line(out, "taskId:R3-task_plan_3002_3002", "toTaskId:R3-task_plan_3003_30031", "startLinePosType:right") != null, out);
        // Deleting the bar's links saves T2 and then T1, and the last build has no links left.
        assertTrue(out.contains("> event ganttctl crosslinedelete {\"rowId\":\"pmts_task_3002\"}\nsaved pmts_task T2\nsaved pmts_task T1\n"), out);
        assertFalse(lastBuild(out).contains("toTaskId"), out);
    }

    @Test
    void gcmd4CopyThenDeleteWbsWithItsTasks() {
        String out = run("pmts_task_gantt", event("copywbs", "{\"rowId\":\"pmts_wbs_2001\"}"), event("deletewbs", "{\"rowId\":\"pmts_wbs_2001\"}"));
        assertTrue(out.contains("saved pmts_wbs W1_copy\nsaved pmts_task T1_copy\nsaved pmts_task T2_copy\n"), out);
        // The copies are saved first, and deleting W1 then removes T1 and T2 before W1 itself.
        assertTrue(out.contains("deleted pmts_task T1\ndeleted pmts_task T2\nsaved pmts_task T1_copy\ndeleted pmts_wbs W1\n"), out);
        // The refreshed task list ends with the two copies after the remaining tasks.
        assertTrue(out.endsWith("list pmts_task: [T3, M1, T4, M2, T1_copy, T2_copy]\noperation refresh: success"), out);
        assertTrue(line(lastBuild(out), "number:W1_copy", "entityFlag:pmts_wbs") != null, out);
    }

    @Test
    void gcmd4CopyAndDeleteTask() {
        String out = run("pmts_task_gantt", event("copyTask", "{\"rowId\":\"pmts_task_3003\"}"), event("deleteTask", "{\"rowId\":\"pmts_task_3002\"}"));
        assertTrue(out.contains("saved pmts_task T3_copy\n"), out);
        // The copy keeps its source's parent WBS, 2002.
        assertTrue(line(out, "number:T3_copy", "parentObjId:2002") != null, out);
        assertTrue(out.contains("deleted pmts_task T2\nsaved pmts_task T1\n"), out);
        assertTrue(out.endsWith("list pmts_task: [T1, T3, M1, T4, M2, T3_copy]\noperation refresh: success"), out);
    }

    @Test
    void gcmd4MovesTasksUpAndDownAmongTheirSiblings() {
        String out = run("pmts_task_gantt", event("upTask", "{\"rowId\":\"pmts_task_3101\"}"), event("downTask", "{\"rowId\":\"pmts_task_3004\"}"),
                event("upTask", "{\"rowId\":\"pmts_task_3001\"}"));
        // Checks only the last build's task order after the three moves; WBS rows are left out.
        assertEquals(Arrays.asList("3001", "3002", "3102", "3004", "3101", "3003"), taskRows(out));
    }

    @Test
    void gcmd4FastdefinedInsertsTasksMilestonesAndWbs() {
        String out = run("pmts_task_gantt", event("fastdefinedcreatetask", "{\"rowId\":\"pmts_task_3001\"}"),
                event("fastdefinednextmilepost", "{\"rowId\":\"pmts_wbs_2002\"}"), event("fastdefinednextwbs", "{\"rowId\":\"pmts_wbs_2002\"}"),
                "print store pmts_wbs");
        // The three inserts take numbers in sequence, P1-09, P1-10 and P1-11, across task,
        // milestone and WBS kinds.
        assertTrue(line(out, "number:P1-09", "name:新任务", "parentObjId:2001") != null, out);
        assertTrue(line(out, "number:P1-10", "name:新里程碑", "parentObjId:2002", "entityFlagIndex:2") != null, out);
        assertTrue(out.contains("saved pmts_wbs P1-11"), out);
        assertTrue(line(out, "stored pmts_wbs{", "parent=pmts_wbs{id=2002", "number=P1-11") != null, out);
        assertTrue(line(lastBuild(out), "level:2", "number:P1-11", "parentObjId:2002", "entityFlag:pmts_wbs") != null, out);
    }

    @Test
    void gcmd4FastdefinedAfterADeletionTakesTheNextFreeNumber() {
        String out = run("pmts_task_gantt", event("fastdefinedcreatetask", "{\"rowId\":\"pmts_task_3001\"}"),
                event("deleteTask", "{\"rowId\":\"pmts_task_3002\"}"), event("fastdefinedcreatetask", "{\"rowId\":\"pmts_task_3001\"}"));
        // After T2 is deleted, the second insert still takes P1-10 rather than reusing a number.
        assertTrue(out.contains("saved pmts_task P1-09") && out.contains("saved pmts_task P1-10"), out);
    }

    @Test
    void gcmd4AdvanceBringsThePlanForward() {
        String out = run("pmts_task_gantt", event("advanceChangeTask", "{\"rowId\":\"pmts_task_3101\",\"days\":2}"));
        // Advancing 3101 by 2 days gives a plan of 03-18 to 03-19.
        assertTrue(line(lastBuild(out), "taskId:R3-task_plan_3101_3101", "startDate:2026-03-18", "endDate:2026-03-19") != null, out);
    }

    @Test
    void gcmd4EditOpensTheTaskAndRefreshesOnClose() {
        String out = run("pmts_task_gantt", event("editRow", "{\"rowId\":\"pmts_task_3002\"}"), "set name 图纸会审", "op save", "close");
        assertTrue(out.contains("show form pmts_task\n"), out);
        // The edited name must show in the rebuilt bar after the task form closes.
        assertTrue(line(lastBuild(out), "objId:3002", "name:图纸会审") != null, out);
        assertTrue(out.endsWith("operation refresh: success"), out);
    }

    @Test
    void gcmd4LabelSettingsEditTheSchemeAndRelabelTheBars() {
        String out = run("pmts_task_gantt", event("labelContentSet", "{\"rowId\":\"pmts_task_3002\"}"), "set lfield name 1", "op save", "close");
        assertTrue(out.contains("show form mpdm_gantt_viewscheme\n"), out);
        // After the view scheme is saved, bar 3002's title shows the new label field.
        assertTrue(line(lastBuild(out), "taskId:R3-task_plan_3002_3002", "title:图纸审核") != null, out);
    }

    @Test
    void gcmd4DistributeMakesThePickedUserResponsible() {
        String out = run("pmts_task_gantt", event("distributeTask", "{\"rowId\":\"pmts_task_3002\"}"), "return rows 11");
        assertTrue(out.contains("show form bos_listf7 bos_user"), out);
        // "return rows 11" picks user 11 in the user lookup, and it is stored as the responsible
        // person.
        assertEquals(11L, Store.get("pmts_task", 3002L).getDynamicObject("responsperson").getPkValue());
    }

    @Test
    void gcmd4RelationOrderOpensTheBindFormForTheTask() {
        String out = run("pmts_task_gantt", event("relationOrder", "{\"rowId\":\"pmts_task_3002\"}"), "return {\"ok\":true}");
        // The bind form opens as add_task for 3002 with no orders. Closing it with a result
        // refreshes the gantt.
        assertTrue(out.contains("show form fmm_bindorder_form {\"task\":[\"3002\"],\"type\":\"add_task\",\"project\":10,\"createOrg\":\"100\",\"planType\":0}"), out);
        assertTrue(out.endsWith("operation refresh: success"), out);
    }

    @Test
    void gcmd4SubTaskViewShowsTheSegmentsReadOnly() {
        String out = run("pmts_task_gantt", event("subTaskView", "{\"rowId\":\"pmts_task_3002\"}"));
        assertTrue(out.endsWith("show form pmts_task_subsection"), out);
        assertEquals(OperationStatus.VIEW, Host.current().getFormShowParameter().getStatus());
    }
}
