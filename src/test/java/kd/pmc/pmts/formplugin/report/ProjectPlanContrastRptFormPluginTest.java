/*
 * Drives the plan contrast report through the scripted Runner. The tests cover the org and project
 * lookups, the similar-project path for the second project, and the query that builds contrast
 * rows. The assertions cover lookup filters, tips for missing projects, merged cells between
 * adjacent rows of a task, and the hyperlink that opens a task.
 */
package kd.pmc.pmts.formplugin.report;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.Runner;

class ProjectPlanContrastRptFormPluginTest {
    @Test
    void rel5OrgAndProjectTwoFromTheSimilarProjectForm() {
        // The user works in org 101. With iptproject true, the projecttwo lookup opens the
        // similar-project form instead of the list, and the returned JSON sets P002.
        String out = Runner.run("user 1 org 101", "data rpt/rpt.json", "open pmts_plancontrast_rpt", "f7 org",
                "pick project 5001", "f7 projecttwo", "set iptproject true", "f7 projecttwo",
                "return {\"similarProject\":\"{\\\"P001\\\":[\\\"5002\\\"]}\"}");
        assertTrue(out.contains("org = HB"), out);
        // The org lookup offers orgs 100 and 101, and the default org is HB.
        assertTrue(out.contains("f7 org filter [id in (100,101)]: [HD, HB]"), out);
        // The plain projecttwo lookup leaves out project one, 5001.
        assertTrue(out.contains("f7 projecttwo filter [id != 5001]: [P002]"), out);
        assertTrue(out.contains("show form pmpd_calcsimilarproj {\"projectorg\":\"101\",\"entitynumber\":\"pmpd_project\",\"sourceid\":\"5001\"}"), out);
        // The lookup itself is reported as cancelled, while projecttwo is still set from the
        // similar-project return.
        assertTrue(out.contains("f7 projecttwo: cancelled"), out);
        assertTrue(out.contains("projecttwo = P002"), out);
    }

    @Test
    void rel5SimilarProjectFormNeedsProjectOne() {
        String out = Runner.run("user 1 org 100", "data rpt/rpt.json", "open pmts_plancontrast_rpt", "set iptproject true",
                "f7 projecttwo", "click imtproject");
        // Clicking imtproject with no project one stops at the tip and opens no form.
        assertTrue(out.endsWith("> click imtproject\ntip: 请输入项目1。"), out);
        assertFalse(out.contains("show form"), out);
    }

    @Test
    void rel6ContrastRowsPerTaskMergedAndLinked() {
        // The query runs three times: with no projects, with project one only, and with both. The
        // last one yields the report, whose row 4 hyperlink is then followed.
        String out = Runner.run("user 1 org 100", "data rpt/rpt.json", "open pmts_plancontrast_rpt", "query",
                "pick project 5001", "query", "pick projecttwo 5002", "query", "hyperlink taskname 4", "print number");
        assertTrue(out.contains("tip: 请输入项目1。"), out);
        assertTrue(out.contains("tip: 请输入项目2。"), out);
        assertTrue(out.contains("report 5 rows"), out);
        assertTrue(out.contains("row 1: projectnum=P002 | wbsno=W01 | wbsname=研制 | taskno=T101 | taskname=方案设计"), out);
        assertTrue(out.contains("row 4: projectnum=P001 | wbsno=W01 | wbsname=研制 | taskno=T003 | taskname=验收"), out);
        // Rows 0 and 1 are the two projects' versions of one task and merge every equal column.
        assertTrue(out.contains("merged rows 0-1: wbsno wbsname taskname plantype planarea trade durationunit plantime"
                + " planstartdate planenddate responsperson responsorg"), out);
        // Rows 2 and 3 merge the same columns except plantime and planenddate, which differ
        // between them.
        assertTrue(out.contains("merged rows 2-3: wbsno wbsname taskname plantype planarea trade durationunit"
                + " planstartdate responsperson responsorg"), out);
        // Rows 3 and 4 belong to different tasks and are not merged.
        assertFalse(out.contains("merged rows 3-4"), out);
        assertTrue(out.contains("show form pmts_task\n"), out);
        // The hyperlink on row 4 opens the pmts_task form for T003.
        assertTrue(out.contains("number = T003"), out);
    }
}
