/*
 * Scripts Gantt versioning on project 10: saving named history versions, opening them, setting
 * full or partial baselines, reporting progress, comparing versions and publishing. run() puts
 * OPEN first (user, project and version data, the Gantt list and the project filter), so each
 * test's commands act on that Gantt. Dialogs are answered with "return" or "answer" lines, and
 * assertions mostly read exact sequences of saved and deleted records printed by Runner. after()
 * cuts the transcript at an echoed command so later checks see only what that command and the ones
 * after it printed.
 */
package kd.pmc.pmts.formplugin.gantt;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import standin.Runner;

class PmtsGanttVersionPluginTest {
    private static final String[] OPEN = {"user 1 org 100", "data gantt/project.json", "data ver/ver.json", "list pmts_task_gantt",
        "filter projectnum.id 10"};

    private static String run(String... lines) {
        String[] all = Arrays.copyOf(OPEN, OPEN.length + lines.length);
        System.arraycopy(lines, 0, all, OPEN.length, lines.length);
        return Runner.run(all);
    }

    private static String after(String out, String line) {
        // Throws if the echoed command never appears, since indexOf then gives -1.
        return out.substring(out.indexOf("> " + line));
    }

    @Test
    void ver1ReleasedListsHideDelete() {
        assertTrue(Runner.run("data gantt/project.json", "list pmts_task_release").contains("hidden tbldel"));
        assertFalse(Runner.run("data gantt/project.json", "list pmts_task_gantt").contains("hidden tbldel"));
    }

    @Test
    void ver2SavesTheGanttAsANamedHistoryVersion() {
        String out = run("item saveversion", "return {\"name\":\"一月版\"}", "print store mpdm_gantt_version_task");
        assertTrue(out.contains("show form fmm_gantt_version_name"), out);
        // The version record is saved first, then a copy of each WBS and task tagged with its
        // number, in tree order.
        assertTrue(out.contains("saved mpdm_gantt_version_task V0001\nsaved pmts_wbs W1&V0001\nsaved pmts_wbs W2&V0001\n"
                + "saved pmts_task T1&V0001\nsaved pmts_task T2&V0001\nsaved pmts_task T3&V0001\nsaved pmts_task M1&V0001\nsuccess: 保存成功。"), out);
        String version = after(out, "print store");
        assertTrue(version.contains("taskplantype=pmts_task_gantt") && version.contains("name=一月版")
                && version.contains("number=task_history_version") && version.contains("sourcetype=1"), version);
        // Unlike a baseline, saving a history version does not run the saveversion operation.
        assertFalse(out.contains("operation saveversion"), out);
    }

    @Test
    void ver3OpensASavedVersionInTheHistoryGantt() {
        // Version 1000001 is the one just saved; the history Gantt receives its id as a string
        // parameter.
        String out = after(run("item saveversion", "return {\"name\":\"一月版\"}", "item viewversion", "return rows 1000001"), "item viewversion");
        assertTrue(out.contains("show form bos_listf7 mpdm_gantt_version_task {\"showFlag\":\"projectPlan\",\"openByF7\":true}"
                + " filter [versiontype.id in (21), projectnum.id = 10]"), out);
        assertTrue(out.contains("show form bos_listf7 pmts_task_gantt_history {\"versionId\":\"1000001\"}"), out);
        // 历史甘特图只有版本中的副本：任务挂在副本WBS下，前后置连线也连到副本
        assertTrue(out.contains("number:W1&V0001,parentObjId:10"), out);
        assertTrue(out.contains("number:T1&V0001,parentObjId:1000002"), out);
        assertTrue(out.contains("fromTaskId:R1-task_plan_1000004_1000004,endLinePosType:left,toTaskId:R1-task_plan_1000005_1000005"), out);
        // No row from the live plan, such as task 3001, reaches the history view.
        assertFalse(out.contains("objId:3001"), out);
    }

    @Test
    void ver4FullBaselineAsksBeforeSettingItAgain() {
        // The first full baseline saves V0001; the second asks for confirmation and stops on No;
        // the third, answered Yes, rebuilds the baseline.
        String out = run("item sendall", "item sendall", "answer No", "item sendall", "answer Yes");
        assertTrue(out.contains("saved mpdm_gantt_version_task V0001\n"), out);
        assertTrue(out.contains("operation saveversion mpdm_gantt_version_task [1000001]"), out);
        String no = after(out, "answer No");
        assertTrue(no.startsWith("> answer No\n> item sendall\nconfirm: 当前项目已经存在基线版本，是否重新设置基线？"), no);
        assertTrue(after(out, "answer Yes").contains("saved pmts_task M1&V0003\noperation saveversion mpdm_gantt_version_task"), out);
    }

    @Test
    void ver5PartialBaselineRenewsTheSelectedWbsInTheBaseline() {
        // After a baseline exists, moved.json changes the data and WBS 2001 is published
        // partially.
        String out = run("item sendall", "data ver/moved.json", "event ganttctl selectRows {\"selectedArr\":[\"pmts_wbs_2001\"]}",
                "item sendpart", "print store pmts_task");
        String part = after(out, "item sendpart");
        // Only W1's copies are deleted and rewritten inside the same V0001 baseline; no V0002 is
        // created.
        assertTrue(part.contains("deleted pmts_wbs W1&V0001\ndeleted pmts_task T1&V0001\ndeleted pmts_task T2&V0001\nsaved pmts_wbs W1&V0001\nsaved pmts_task T1&V0001\n"
                + "saved pmts_task T2&V0001\noperation saveversion"), part);
        // The rewritten T2 copy takes the moved plan start date.
        assertTrue(part.contains("number=T2&V0001") && part.contains("planstartdate=Mon Mar 16"), part);
        assertFalse(part.contains("V0002"), part);
    }

    @Test
    void ver5PartialBaselineWithoutOneCopiesOnlyTheSelection() {
        // The first partial publish has nothing selected and only prints a tip; the second
        // publishes WBS 2002.
        String out = run("item sendpart", "event ganttctl selectRows {\"selectedArr\":[\"pmts_wbs_2002\"]}", "item sendpart");
        assertTrue(out.contains("tip: 请选择WBS或任务进行发布。"), out);
        // The marker skips the first attempt, which printed a tip rather than a save.
        String part = after(out, "item sendpart\nsaved");
        // With no baseline yet, a new V0001 holds only W2 and its tasks, T3 and M1.
        assertTrue(part.contains("saved pmts_wbs W2&V0001\nsaved pmts_task T3&V0001\nsaved pmts_task M1&V0001\noperation saveversion"), part);
        assertFalse(part.contains("T1&"), part);
    }

    @Test
    void ver6ProgressReportRefreshesTheGantt() {
        String out = run("item updateprogress", "return {\"saved\":true}");
        // The progress form receives the project, WBS and task ids in tree order; a saved result
        // then refreshes the Gantt.
        assertTrue(out.contains("show form fmm_update_task_progress {\"taskids\":[10,2001,3001,3002,2002,3004,3003]}"), out);
        assertTrue(out.endsWith("operation refresh: success"), out);
    }

    @Test
    void ver7ComparesTwoSavedVersionsWhereOneTaskMoved() {
        String out = run("item saveversion", "return {\"name\":\"一月版\"}", "data ver/moved.json", "item saveversion",
                "return {\"name\":\"二月版\"}", "open pmts_versioncompare_rpt", "pick pprojectnum 10", "pick versionone 1000001",
                "pick versiontwo 1000012", "query");
        // Eight rows means four tasks with one row per version each; the moved task T2 fills rows
        // 2-3.
        assertTrue(out.contains("report 8 rows"), out);
        assertTrue(out.contains("row 3: version=二月版 | projectnum=P1 | plantype= | scheduletype=1 | wbsno=W1 | wbsname=设计 | ismilestone=false"
                + " | taskno=T2 | taskname=图纸审核"), out);
        // T2's pair does not merge its plan dates because moved.json changed them; T1's pair, rows
        // 0-1, does.
        assertTrue(out.contains("merged rows 2-3: projectnum plantype scheduletype wbsno wbsname ismilestone taskno taskname projectstage"
                + " planarea trade responsorg"), out);
        assertTrue(out.contains("merged rows 0-1: projectnum plantype scheduletype wbsno wbsname ismilestone taskno taskname projectstage"
                + " planarea trade planstartdate planenddate responsorg"), out);
    }

    @Test
    void publishReleasesThePlanInPlaceOfTheChangedReleases() {
        String out = after(run("data ver/published.json", "item publish", "return {\"name\":\"发布一\",\"publish\":true}",
                "print store mpdm_gantt_version_task", "print store pmts_task"), "item publish");
        assertTrue(out.contains("show form fmm_gantt_version_name {\"publish\":true}"), out);
        // Publishing first deletes the older release versions V0008 and V0009 together with their
        // WBS copies.
        assertTrue(out.contains("deleted mpdm_gantt_version_task V0008\ndeleted mpdm_gantt_version_task V0009\n"
                + "deleted pmts_wbs W1&V0008\ndeleted pmts_wbs W2&V0009\n"), out);
        assertTrue(out.contains("saved mpdm_gantt_version_task V0001\nsuccess: 发布成功。"), out);
        String version = after(out, "print store");
        assertTrue(version.contains("publishtype=1") && version.contains("currentpublish=true") && version.contains("number=task_release"), version);
        // (?s) lets .* cross lines, while [^\n]* keeps the finish percent on the same record line
        // as task 3003.
        assertTrue(after(out, "print store pmts_task").matches("(?s).*stored pmts_task\\{id=3003, [^\n]*finishpercent=20\\.00.*"), out);
    }

    @Test
    void publishingSelectedWbsReplacesTheReleaseOfEach() {
        String out = after(run("data ver/published.json", "event ganttctl selectRows {\"selectedArr\":[\"pmts_wbs_2001\",\"pmts_wbs_2002\"]}",
                "item publish", "return {\"name\":\"发布二\",\"publish\":true}"), "item publish");
        // With both WBS selected, each one's earlier release is replaced, task copies included.
        assertTrue(out.contains("deleted mpdm_gantt_version_task V0008\ndeleted mpdm_gantt_version_task V0009\n"
                + "deleted pmts_wbs W1&V0008\ndeleted pmts_wbs W2&V0009\ndeleted pmts_task T1&V0008\ndeleted pmts_task T3&V0009\n"), out);
    }

    @Test
    void versionsNeedGanttData() {
        // Project 11 has no Gantt rows, so saving a version and setting a baseline both stop with
        // a no-data tip before any name dialog.
        String out = Runner.run("data gantt/project.json", "data ver/ver.json", "list pmts_task_gantt", "filter projectnum.id 11", "item saveversion", "item sendall");
        assertTrue(out.contains("tip: 当前查询无数据。\n> item sendall\ntip: 当前查询无数据。"), out);
        assertFalse(out.contains("fmm_gantt_version_name"), out);
    }
}
