/*
 * Copies a similar project's plan into project 11, from the gantt and from the plan page. The
 * similar-project and project lookups are answered with scripted returns. The stored WBS, tasks
 * and order links are then checked. A gantt with no project filter must open no form.
 */
package kd.pmc.pmts.formplugin.list;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.Runner;

class TaskToSimilarProjectPluginTest {

    /** The printed store line of the object with this number. */
    private static String stored(String out, String entity, String number) {
        // The commas around the number stop RW001 from matching a longer number. Returning ""
        // instead of null lets the contains checks fail as assertions rather than throw.
        return out.lines().filter(l -> l.startsWith("stored " + entity + "{") && l.contains(", number=" + number + ","))
                .findFirst().orElse("");
    }

    @Test
    void rel4CopiesTheSimilarProjectsPlanFromItsDayOne() {
        // The returned JSON maps the similar project P2 to id 10, whose plan is copied into
        // project 11.
        String out = Runner.run("user 1 org 100", "data gantt/project.json", "data rel/rel.json", "list pmts_task_gantt",
                "filter projectnum.id 11", "item similarproject", "return {\"similarProject\":\"{\\\"P2\\\":[\\\"10\\\"]}\"}",
                "print store pmts_task", "print store pmts_wbs");
        assertTrue(out.contains("show form pmpd_calcsimilarproj {\"projectorg\":\"100\",\"entitynumber\":\"pmpd_project\",\"sourceid\":\"11\"}"), out);
        assertTrue(out.contains("saved pmts_wbs WBS001\nsaved pmts_wbs WBS002\nsaved pmts_task RW001\nsaved pmts_task RW002\nsaved pmts_task RW003\n"
                + "saved pmts_task RW004\nsaved pmts_task RW005"), out);
        String t1 = stored(out, "pmts_task", "RW001");
        // 新项目第一天为下午 14:00 开始：T1 第 1-6 天 → 04-06 14:00 至 04-11 14:00
        assertTrue(t1.contains("planenddate=Sat Apr 11 14:00:00 UTC 2026"), t1);
        // The copied successor link points at a newly made task id rather than at one of the
        // source project's tasks.
        assertTrue(t1.contains("postpositiontask=pmts_task{id=1000004"), t1);
        assertTrue(t1.contains("releasestatus=0") && t1.contains("projectnum=pmpd_project{id=11"), t1);
        assertTrue(stored(out, "pmts_task", "RW002").contains("wbs=pmts_wbs{id=1000001"), out);
        // Copied WBS are saved with businessstate A.
        assertTrue(stored(out, "pmts_wbs", "WBS001").contains("businessstate=A"), out);
    }

    @Test
    void rel4PlanPageCopiesTheChosenProjectsPlanTypeWithItsOrderLinks() {
        // On the plan page, plan type 81 is filtered and "return rows 10" picks project 10 in the
        // project lookup.
        String out = Runner.run("user 1 org 100", "data gantt/project.json", "data rel/rel.json", "list pmts_task_masterplan",
                "filter projectnum.id 11", "filter plantype.id 81", "item generatebyproject", "return rows 10", "print store fmm_task_relations");
        assertTrue(out.contains("show form pmpd_project_f7 pmpd_project"), out);
        assertTrue(out.contains("saved fmm_task_relations 1000002\nsaved pmts_task RW001\n"), out);
        // The relation is saved before its task RW001 and links the new task to order entry 70021.
        assertTrue(out.contains("targetbillid=1000001, sourcebillid=7002, targetbilltype=pmts_task, sourcebilltype=sfc_mromanuftech,"
                + " sourcebillentryid=70021"), out);
        // Entry 70022 is not copied, so only the chosen plan type's order links carry over.
        assertFalse(out.contains("sourcebillentryid=70022"), out);
    }

    @Test
    void copyNeedsAProjectOnTheGantt() {
        // No user, org or project filter is set, so the copy opens no form.
        String out = Runner.run("data gantt/project.json", "list pmts_task_gantt", "item similarproject");
        assertFalse(out.contains("show form"), out);
    }
}
