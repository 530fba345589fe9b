/*
 * Scripts the version comparison report pmts_versioncompare_rpt: OPEN signs in user 1 at org 100,
 * loads rpt.json and opens the report. Tests then pick header fields, open F7 pickers and run the
 * query, checking the printed row count, merged cells, styles and visibility. Other checks cover
 * how the org defaults, which fields a query requires, and how each version picker's filter
 * follows the header and the other version.
 */
package kd.pmc.pmts.formplugin.gantt;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.Runner;

class GanttVersionRptPluginTest {
    private static final String[] OPEN = {"user 1 org 100", "data rpt/rpt.json", "open pmts_versioncompare_rpt"};

    private static String run(String... lines) {
        // Builds the same OPEN-first script as the other test classes, here with two arraycopy
        // calls.
        String[] all = new String[OPEN.length + lines.length];
        System.arraycopy(OPEN, 0, all, 0, OPEN.length);
        System.arraycopy(lines, 0, all, OPEN.length, lines.length);
        return Runner.run(all);
    }

    @Test
    void ver7ComparesTwoVersionsPerTask() {
        // Project 5001 is compared across versions 601 and 602.
        String out = run("pick pprojectnum 5001", "pick versionone 601", "pick versiontwo 602", "query");
        // Four rows means two tasks with one row per version each; rows 0-1 and 2-3 form the
        // pairs.
        assertTrue(out.contains("report 4 rows"), out);
        assertTrue(out.contains("row 3: version=二月版 | projectnum=P001"), out);
        // The first pair also merges its plan start and end dates, so that task's dates match in
        // both versions; the second pair leaves them unmerged because they differ.
        assertTrue(out.contains("merged rows 0-1: projectnum plantype scheduletype wbsno wbsname ismilestone taskno taskname"
                + " projectstage planarea trade planstartdate planenddate responsorg"), out);
        assertTrue(out.contains("merged rows 2-3: projectnum plantype scheduletype wbsno wbsname ismilestone taskno taskname"
                + " projectstage planarea trade responsorg"), out);
        assertTrue(out.contains("style plantime [plantime> 0]: rows [0, 1, 2, 3]"), out);
        assertTrue(out.contains("shown toolbarap"), out);
    }

    @Test
    void ver7OrgDefaultsToTheFirstPermittedWhenTheCurrentIsNotAProjectOrg() {
        // Org 102 is not among the permitted project orgs (100, 101), so the org defaults to the
        // first of them, HD, and the toolbar is hidden.
        String out = Runner.run("user 1 org 102", "data rpt/rpt.json", "open pmts_versioncompare_rpt", "f7 org");
        assertTrue(out.contains("org = HD"), out);
        assertTrue(out.contains("f7 org filter [id in (100,101)]: [HD, HB]"), out);
        assertTrue(out.contains("hidden toolbarap"), out);
    }

    @Test
    void ver7QueryNeedsProjectAndVersionOne() {
        // Queries with no project, then with no first version, each stop with a tip; with only
        // version 601, the report has two rows and nothing is merged.
        String out = run("query", "pick pprojectnum 5001", "query", "pick versionone 601", "query");
        assertTrue(out.contains("tip: 请输入项目号。"), out);
        assertTrue(out.contains("tip: 请输入版本号1。"), out);
        assertTrue(out.contains("report 2 rows"), out);
        assertFalse(out.contains("merged"), out);
        // Without the user line no org is set, so the query stops at the org check.
        String noOrg = Runner.run("open pmts_versioncompare_rpt", "query");
        assertTrue(noOrg.contains("tip: 请输入项目组织。"), noOrg);
    }

    @Test
    void ver7VersionPickersFollowTheHeaderAndTheOtherVersion() {
        String out = run("pick pprojectnum 5001", "f7 versionone", "pick versionone 601", "f7 versiontwo",
                "pick pprojectnum 5002");
        // The first picker allows several version types; the second is limited to type 21 on the
        // Gantt plan page and excludes the version already chosen (601).
        assertTrue(out.contains("f7 versionone filter [createorg.id = 100, projectnum.id = 5001, versiontype in (21,22,24,25,27,28,30,31)]: [V1, V2]"), out);
        assertTrue(out.contains("f7 versiontwo filter [createorg.id = 100, projectnum.id = 5001, taskplantype = 'pmts_task_gantt',"
                + " versiontype.id = 21, id != 601]: [V2]"), out);
        // Changing the project clears the chosen first version.
        assertTrue(out.contains("  pprojectnum = P002\n  versionone = null"), out);
    }

    @Test
    void ver7PlanTypeClearsVersionsOfAnotherPlanPage() {
        // Picking plan type 11 clears a first version saved from a different plan page.
        String out = run("pick pprojectnum 5001", "pick versionone 601", "pick pplantype 11");
        assertTrue(out.contains("versionone = null"), out);
    }
}
