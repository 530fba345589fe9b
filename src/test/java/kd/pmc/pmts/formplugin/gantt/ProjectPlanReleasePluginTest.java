/*
 * Scripts releasing and unreleasing project plans through the release operations on Gantt and plan
 * pages, then the lists that show the latest releases. run() puts OPEN first: user, project and
 * release data, the Gantt list and a filter to project 10. A release takes a name from the version
 * dialog, marks the live WBS and tasks, saves tagged copies under a new release version, and
 * updates the project record. Unreleasing picks a version, flags it as changed, and clears the
 * project's release state.
 */
package kd.pmc.pmts.formplugin.gantt;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import standin.Runner;

class ProjectPlanReleasePluginTest {
    private static final String[] OPEN = {"user 1 org 100", "data gantt/project.json", "data rel/rel.json", "list pmts_task_gantt",
        "filter projectnum.id 10"};

    private static String run(String... lines) {
        String[] all = Arrays.copyOf(OPEN, OPEN.length + lines.length);
        System.arraycopy(lines, 0, all, OPEN.length, lines.length);
        return Runner.run(all);
    }

    private static String after(String out, String line) {
        return out.substring(out.indexOf("> " + line));
    }

    @Test
    void rel1ReleasesTheSelectedWbsSubtree() {
        // Selecting task 3003 releases its whole WBS subtree: W2 with T3 and M1.
        String out = run("event ganttctl selectRows {\"selectedArr\":[\"pmts_task_3003\"]}", "op releaseplan", "return {\"name\":\"W2发布\"}",
                "print store mpdm_gantt_version_task", "print store pmpd_project");
        assertTrue(out.contains("show form fmm_gantt_version_name {\"publish\":true}"), out);
        assertTrue(out.contains("saved mpdm_gantt_version_task V0001\nupdated pmts_wbs W2\nupdated pmts_task T3\nupdated pmts_task M1\n"
                + "saved pmts_wbs W2&V0001\nsaved pmts_task T3&V0001\nsaved pmts_task M1&V0001\nsaved pmpd_project P1\nsuccess: 发布成功。"), out);
        // A release from the Gantt page leaves the project's release plan type empty.
        assertTrue(out.contains("isrelease=true, releaseplantype=null}]"), out);
        String version = after(out, "print store mpdm_gantt_version_task");
        assertTrue(version.contains("name=W2发布") && version.contains("currentpublish=true") && version.contains("number=task_release"), version);
        assertTrue(out.contains("operation refresh: success"), out);
    }

    @Test
    void rel1PlanPagesRecordTheReleaseAgainstTheirPlanType() {
        // On the master plan page, filtered to plan type 81, the release is numbered for that page
        // and the project stores plan type 81.
        String out = Runner.run("user 1 org 100", "data gantt/project.json", "data rel/rel.json", "list pmts_task_masterplan",
                "filter projectnum.id 10", "filter plantype.id 81", "op releaseplan", "return {\"name\":\"主计划发布\"}",
                "print store mpdm_gantt_version_task", "print store pmpd_project");
        assertTrue(out.contains("saved pmts_task T9&V0001"), out);
        assertTrue(out.contains("number=masterplan_release"), out);
        assertTrue(out.contains("isrelease=true, releaseplantype=fmm_plantype{id=81"), out);
    }

    @Test
    void rel2UnreleasesTheChosenVersion() {
        String out = run("event ganttctl selectRows {\"selectedArr\":[\"pmts_wbs_2002\"]}", "op releaseplan", "return {\"name\":\"W2发布\"}",
                "op unreleaseplan", "return rows 1000001", "print store mpdm_gantt_version_task", "print store pmpd_project");
        String un = after(out, "op unreleaseplan");
        // The unrelease picker shows only release-type versions of project 10 with plan type 0.
        assertTrue(un.contains("show form bos_listf7 mpdm_gantt_version_task filter [projectnum = 10, plantype = 0, versiontype in (23,26,29,32)]"), un);
        assertTrue(un.contains("updated mpdm_gantt_version_task V0001\nupdated pmts_wbs W2\nupdated pmts_task T3\nupdated pmts_task M1\n"
                + "saved pmpd_project P1\nsuccess: 变更成功。"), un);
        // Version 1000001 is kept but marked as changed and no longer current; the project's
        // release flag is cleared.
        assertTrue(un.contains("ischange=true") && un.contains("currentpublish=false"), un);
        assertTrue(un.contains("isrelease=false, releaseplantype=null}]"), un);
    }

    @Test
    void rel3ReleaseListShowsTheLatestVersionPerProject() {
        // Project 10 is released twice and project 11 once, so the list shows only the second
        // release of project 10 (V0002) and the release of project 11 (V0003).
        String out = run("op releaseplan", "return {\"name\":\"一次\"}", "op releaseplan", "return {\"name\":\"二次\"}",
                "filter projectnum.id 11", "op releaseplan", "return {\"name\":\"二号\"}", "list fmm_projectplan_release");
        assertTrue(out.endsWith("list mpdm_gantt_version_task: [V0002, V0003]"), out);
    }

    @Test
    void rel3PlanTypeReleaseListShowsTheLatestVersionOfEachPlanType() {
        String out = Runner.run("data gantt/project.json", "data rel/plantypes.json", "list fmm_plantype_release");
        assertTrue(out.endsWith("list mpdm_gantt_version_task: [V0012, V0013]"), out);
    }

    @Test
    void releaseDialogClosedWithoutANameReleasesNothing() {
        // A bare return closes the name dialog with no data, and nothing is saved.
        String out = run("op releaseplan", "return");
        assertFalse(out.contains("saved mpdm_gantt_version_task"), out);
        assertFalse(out.contains("发布成功"), out);
    }
}
