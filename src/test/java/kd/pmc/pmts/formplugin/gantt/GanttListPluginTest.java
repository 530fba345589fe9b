/*
 * Drives the task Gantt list pages through Runner scripts and checks the printed transcript. Each
 * test builds a list of command lines, Runner.run returns everything printed as one string, and
 * assertions search that text, often for a single line holding several fragments. Most tests go
 * through run(), which puts the shared OPEN commands first: user 1 in org 100, the project data,
 * the pmts_task_gantt list and a filter to project 10. Later commands therefore act on that loaded
 * Gantt. The tests cover building rows, bars, links and the timeline, page differences, filters,
 * selection, push-down checks, new tasks, linking, template reading and hiding bars.
 */
package kd.pmc.pmts.formplugin.gantt;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import standin.Runner;

class GanttListPluginTest {
    /**
     * Echoed commands appear in the output prefixed with "> ", so the last command here also marks
     * where the filtered Gantt build starts.
     */
    private static final String[] OPEN = {"user 1 org 100", "data gantt/project.json", "list pmts_task_gantt", "filter projectnum.id 10"};

    private static String run(String... lines) {
        // The test's lines are appended after OPEN, so OPEN always runs first; with no arguments
        // the script is OPEN alone.
        String[] all = Arrays.copyOf(OPEN, OPEN.length + lines.length);
        System.arraycopy(lines, 0, all, OPEN.length, lines.length);
        return Runner.run(all);
    }

    /** The printed line holding all the fragments, or null. */
    private static String line(String out, String... fragments) {
        // Returns the first output line that contains every fragment, in any order within the
        // line; with no fragments, allMatch is true and the first line is returned.
        return out.lines().filter(l -> Arrays.stream(fragments).allMatch(l::contains)).findFirst().orElse(null);
    }

    @Test
    void gantt0BuildsRowsBarsLinksAndTimeline() {
        String out = run();
        // Drops everything printed before the echoed project filter, so fragments from loading the
        // unfiltered list cannot satisfy the checks below; if the marker is absent, indexOf gives
        // -1 and substring throws.
        String build = out.substring(out.indexOf("> filter projectnum.id 10"));
        assertNotNull(line(build, "objId:2001", "entityFlag:pmts_wbs", "copywbs"), build);
        assertNotNull(line(build, "objId:3001", "entityFlagIndex:3"), build);
        // Task 3004 is drawn as a milestone: index 2 and no split option, unlike task 3001 with
        // index 3.
        String milestone = line(build, "objId:3004", "entityFlag:pmts_task");
        assertTrue(milestone.contains("entityFlagIndex:2") && !milestone.contains("taskSplit"), milestone);
        // Bar ids pair the task id with either the same id or a segment id, such as 30011 for the
        // actual bar of 3001 and 30031 for a plan segment of 3003.
        assertNotNull(line(build, "taskId:R2-task_plan_3001_3001", "toTaskId:R2-task_plan_3002_3002", "startDate:2026-03-02", "endDate:2026-03-07", "rightDesc:方案设计"), build);
        assertNotNull(line(build, "taskId:R2-task_actual_3001_30011", "startDate:2026-03-05", "endDate:2026-03-08"), build);
        assertNotNull(line(build, "taskId:R2-task_plan_3003_30031", "startDate:2026-03-12", "endDate:2026-03-14"), build);
        assertNotNull(line(build, "taskId:R2-task_percent_3003_30031", "innerDesc:50%"), build);
        assertNotNull(line(build, "taskId:R2-landmarks_plan_3004_3004", "startDate:2026-03-20", "endDate:2026-03-20"), build);
        // The WBS 2002 group bar runs from the 3003 plan start, 03-12, to the 3004 milestone date,
        // 03-20; WBS 2001 gets no group bar.
        assertNotNull(line(build, "taskId:R2-group_2002", "startDate:2026-03-12", "endDate:2026-03-20"), build);
        assertFalse(build.contains("taskId:R2-group_2001"), build);
        // The timeline and rank start both begin at 2026-03-02, the earliest plan start above
        // (task 3001).
        assertTrue(build.contains("start: 2026-03-02") && build.contains("end: 2026-03-31") && build.contains("rankStart: 2026-03-02"), build);
        assertNotNull(line(build, "datelinetype:0", "time:2026-03-02"), build);
    }

    @Test
    void gantt0PausedTaskWithoutPlanDatesKeepsItsDurationInMilliseconds() {
        // Runs without the user and org lines and filters on plan start, not on project.
        String out = Runner.run("data gantt/project.json", "list pmts_task_gantt", "filter planstartdate >= 2026-03-09");
        // 604800000 ms is 7 × 86400000, that is, seven days of duration kept on the actual bar of
        // the paused task.
        assertNotNull(line(out, "taskId:R2-task_actual_3003_3003", "planDateTimeStamp:604800000"), out);
        String noDates = Runner.run("data gantt/project.json", "data gantt/undated.json", "list pmts_task_gantt", "filter projectnum.id 10");
        // 259200000 ms is three days, the same length as the 03-02 to 03-05 plan bar drawn for the
        // task that has no plan dates.
        assertNotNull(line(noDates, "taskId:R2-task_actual_3005_3005", "planDateTimeStamp:259200000"), noDates);
        assertNotNull(line(noDates, "taskId:R2-task_plan_3005_3005", "startDate:2026-03-02", "endDate:2026-03-05"), noDates);
    }

    @Test
    void gantt0FinishMilestoneShowsOnlyItsMilestoneAtThePlanEnd() {
        String out = Runner.run("data gantt/project.json", "data gantt/undated.json", "list pmts_task_gantt", "filter projectnum.id 10");
        // Finish milestone 3006 gets only a landmark bar on its plan end, 03-23, and no task plan
        // bar.
        assertNotNull(line(out, "taskId:R2-landmarks_plan_3006_3006", "startDate:2026-03-23", "endDate:2026-03-23"), out);
        assertFalse(out.contains("taskId:R2-task_plan_3006_3006"), out);
    }

    @Test
    void gantt0SplitSegmentWithoutBaselineLeavesTheOtherSegmentsBaseline() {
        String out = Runner.run("data gantt/project.json", "data gantt/nobaseline.json", "list pmts_task_gantt", "filter projectnum.id 10");
        // With the nobaseline data, segment 30032 keeps its target bar (03-16 to 03-19), while
        // segment 30031 gets none.
        assertNotNull(line(out, "taskId:R2-task_target_3003_30032", "startDate:2026-03-16", "endDate:2026-03-19"), out);
        assertFalse(out.contains("taskId:R2-task_target_3003_30031"), out);
    }

    @Test
    void gantt1HistoryPagesHideEditButtonsAndOfferSplitDetails() {
        String out = Runner.run("data gantt/project.json", "list pmts_task_gantt_history", "filter projectnum.id 10");
        // The three hidden buttons must be printed on consecutive two-space-indented lines in this
        // order.
        assertTrue(out.contains("hidden lineisshow\n  hidden tbldel\n  hidden tbllog"), out);
        assertNotNull(line(out, "pageShowSet: {", "isTaskBorderShow:true", "isLineShow:true", "isRowCheckBoxShow:true", "normalBarsShow:true",
                "taskFilter3:true", "showRisk:true", "showPercentValue:true", "isRankMode:true", "showIndex:true", "weekedBgShow:true"), out);
        String task = line(out, "objId:3001", "entityFlag:pmts_task");
        // On the history page, a task row offers the split details view but no distribute action.
        assertTrue(task.contains("tasksplitview") && !task.contains("distributeTask"), task);
        // On the release page, WBS rows keep the tree click but lose copy, and bars keep label
        // settings but lose link deletion.
        String release = Runner.run("data gantt/project.json", "list pmts_task_release", "filter projectnum.id 10");
        String wbs = line(release, "objId:2001", "entityFlag:pmts_wbs");
        assertTrue(wbs.contains("cellClickGtTreeList") && !wbs.contains("copywbs"), wbs);
        String bar = line(release, "taskId:R2-task_plan_3002_3002");
        assertTrue(bar.contains("labelContentSet") && !bar.contains("crosslinedelete"), bar);
        // The plain Gantt, opened without a project filter, keeps delete visible but hides the
        // milestone-reading button.
        String gantt = Runner.run("data gantt/project.json", "list pmts_task_gantt");
        assertFalse(gantt.contains("hidden tbldel"), gantt);
        assertTrue(gantt.contains("hidden readmilepost"), gantt);
    }

    @Test
    void gantt2ProjectFilterDropsThePlanStartRange() {
        // The list opens with a custom project parameter of 10; the plan-start filter is applied
        // first, then the project filter.
        String out = Runner.run("data gantt/project.json", "list pmts_task_gantt {\"project\": 10}",
                "filter planstartdate >= 2026-03-10", "filter projectnum.id 10");
        assertTrue(out.contains("filter projectnum.name (项目) default 10"), out);
        assertTrue(out.contains("> filter planstartdate >= 2026-03-10\n"), out);
        // The date filter narrows the list to T3 and M1; the later project filter discards that
        // range, so all four tasks return at the end.
        assertTrue(out.contains("list pmts_task: [T3, M1]\n> filter projectnum.id 10"), out);
        assertTrue(out.endsWith("list pmts_task: [T1, T2, T3, M1]"), out);
    }

    @Test
    void gantt3SelectsAllTasksOrTheTasksOfChosenWbs() {
        // select all, then cancel all, then select by group: the WBS picker is answered with row
        // 2002.
        String out = run("item selectall", "item cancelall", "item selectgroup", "return rows 2002");
        // Select all lists every task in tree order, with 3004 ahead of 3003 under WBS 2002.
        assertTrue(out.contains("selectedArr: [pmts_task_3001,pmts_task_3002,pmts_task_3004,pmts_task_3003]"), out);
        assertTrue(out.contains("show form bos_listf7 pmts_wbs {\"createorg\":100,\"projectid\":10} filter [projectnum.id = 10]"), out);
        // endsWith makes sure the final selection, after picking WBS 2002, holds only that WBS's
        // tasks.
        assertTrue(out.endsWith("selectedArr: [pmts_task_3004,pmts_task_3003]"), out);
    }

    @Test
    void gantt4PushesOneAuditedTaskOfAnEnabledWbs() {
        String out = run("event ganttctl selectRows {\"selectedArr\":[\"pmts_task_3001\"]}", "item toproductlist");
        assertTrue(out.contains("show form botp_convertop {\"opparam\":"), out);
        // opparam is JSON nested inside a string, so the selected row id appears with escaped
        // quotes.
        assertTrue(out.contains("pmts_production_list") && out.contains("pmts_task_production") && out.contains("\\\"selectedRows\\\":[3001]"), out);
    }

    @Test
    void gantt4RefusesGroupsUnauditedTasksAndWbsWithoutTheList() {
        // Three refused pushes: a mixed WBS-and-task selection, a demand push for 3001, and a
        // production push for the unaudited 3002; none reaches the conversion form.
        String out = run("event ganttctl selectRows {\"selectedArr\":[\"pmts_wbs_2001\",\"pmts_task_3001\"]}", "item todemandlist",
                "event ganttctl selectRows {\"selectedArr\":[\"pmts_task_3001\"]}", "item todemandlist",
                "event ganttctl selectRows {\"selectedArr\":[\"pmts_task_3002\"]}", "item toproductlist");
        assertTrue(out.contains("tip: 请选择一条任务信息进行操作。"), out);
        assertTrue(out.contains("tip: WBS未启用项目需求清单，不能下推项目需求清单。"), out);
        assertTrue(out.contains("tip: 审核后的任务才能下推项目生产清单。"), out);
        assertFalse(out.contains("botp_convertop"), out);
    }

    @Test
    void gantt5NewTaskUnderTheSelectedWbsRefreshesOnClose() {
        // WBS 2002 is selected, a new task is opened under it, named, saved, and the form is
        // closed.
        String out = run("event ganttctl selectRows {\"selectedArr\":[\"pmts_wbs_2002\"]}", "item tblnew", "set name 验收准备", "op save", "item bar_close");
        // The selected WBS id is passed to the new task form as a string parameter.
        assertTrue(out.contains("show form pmts_task {\"wbs\":\"2002\"}"), out);
        assertTrue(out.contains("closed pmts_task returning \"isRefresh\"\ndata ganttctl:"), out);
        // lastIndexOf picks the Gantt data reloaded after the close, which must contain the saved
        // task under WBS 2002.
        assertNotNull(line(out.substring(out.lastIndexOf("data ganttctl:")), "name:验收准备", "parentObjId:2002"), out);
        assertTrue(out.endsWith("operation refresh: success"), out);
        // Closing without saving returns no refresh flag, so nothing is printed after the close.
        String unsaved = run("item tblnew", "item bar_close");
        assertTrue(unsaved.endsWith("> item bar_close\nclosed pmts_task"), unsaved);
        // With a task selected instead of a project or WBS, the new-task form never opens.
        String refused = run("event ganttctl selectRows {\"selectedArr\":[\"pmts_task_3001\"]}", "item tblnew");
        assertTrue(refused.contains("tip: 请选择一个项目或WBS创建任务。") && !refused.contains("show form"), refused);
    }

    @Test
    void gantt6LinksTheSelectedTasksThroughTheRelationDialog() {
        // The relation dialog is answered with text "1"; T2 is saved, and a link from the 3002
        // plan bar to segment 30031 of 3003 runs from its right edge to the left edge.
        String out = run("event ganttctl selectRows {\"selectedArr\":[\"pmts_task_3002\",\"pmts_task_3003\"]}", "item bar_taskconnect", "return text 1");
        assertTrue(out.contains("show form pmts_select_relation\n> return text 1\nsaved pmts_task T2\nsuccess: 横道连接成功"), out);
        assertNotNull(line(out, "taskId:R3-task_plan_3002_3002", "toTaskId:R3-task_plan_3003_30031", "startLinePosType:right", "endLinePosType:left"), out);
    }

    @Test
    void gantt6NeedsTwoTasksWithBars() {
        // The first attempt has a single task selected, the second mixes a WBS with a task; each
        // gets its own tip and no relation dialog.
        String out = run("event ganttctl selectRows {\"selectedArr\":[\"pmts_task_3002\"]}", "item bar_taskconnect",
                "event ganttctl selectRows {\"selectedArr\":[\"pmts_wbs_2001\",\"pmts_task_3002\"]}", "item bar_taskconnect");
        assertTrue(out.contains("tip: 请至少选择两条任务进行连线操作。"), out);
        assertTrue(out.contains("tip: 请选择任务进行连线操作。"), out);
        assertFalse(out.contains("pmts_select_relation"), out);
    }

    @Test
    void gantt7ReadsTheResourcePlansTemplateOnce() {
        // The master plan page reads the template twice; the first read saves one WBS and two
        // tasks, the second only prints a tip.
        String out = Runner.run("data gantt/project.json", "data gantt/template.json", "list pmts_task_masterplan", "filter projectnum.id 10",
                "item readmilepost", "item readmilepost");
        assertTrue(out.contains("saved pmts_wbs P1-01\nsaved pmts_task P1-02\nsaved pmts_task P1-03\nsuccess: 读取里程碑成功。"), out);
        // The read milestone appears as an index 2 row; its objId is not fixed, so only the prefix
        // is matched.
        assertNotNull(line(out, "objId:", "name:开工", "entityFlagIndex:2"), out);
        assertTrue(out.endsWith("tip: 已读取检修主资源计划引用的计划模板。"), out);
        // Without template.json, the resource plan references no template, so the read stops with
        // a tip.
        String noPlan = Runner.run("data gantt/project.json", "list pmts_task_masterplan", "filter projectnum.id 10", "item readmilepost");
        assertTrue(noPlan.endsWith("tip: 检修主资源计划未引用计划模板，无法读取计划。"), noPlan);
    }

    @Test
    void gantt8HidesAndShowsTheBarsOfTheSelectedTasks() {
        // Hiding the bar of 3002 marks it hidden and saves T2; the store print follows so the
        // saved state is visible.
        String out = run("event ganttctl selectRows {\"selectedArr\":[\"pmts_task_3002\"]}", "item showhidecross", "print store pmts_task");
        assertNotNull(line(out, "taskId:R3-task_plan_3002_3002", "isHide:true"), out);
        assertTrue(out.contains("saved pmts_task T2"), out);
        // With nothing selected, the toggle only prints a tip.
        String none = run("item showhidecross");
        assertTrue(none.endsWith("tip: 请选择任务进行显示/隐藏操作。"), none);
    }
}
