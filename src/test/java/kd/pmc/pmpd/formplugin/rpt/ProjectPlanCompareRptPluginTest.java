/*
 * Checks the plan comparison report for two projects from pcr/projects.json: the default org,
 * project pickers that exclude each other, the required filters and the gantt rows the query
 * builds. The line and startOf helpers pick out whole transcript lines by fragments and read a
 * bar's start date, so rows and dates can be compared without fixing their full text.
 */
package kd.pmc.pmpd.formplugin.rpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import standin.Runner;

class ProjectPlanCompareRptPluginTest {
    private static final String[] OPEN = {"user 1 org 100", "data orgs.json", "data pcr/projects.json", "open pmpd_plancomparerpt"};

    private static String run(String... lines) {
        String[] all = Arrays.copyOf(OPEN, OPEN.length + lines.length);
        System.arraycopy(lines, 0, all, OPEN.length, lines.length);
        return Runner.run(all);
    }

    /**
     * Returns the first output line that contains every fragment, or null, which assertNotNull
     * then reports.
     */
    private static String line(String out, String... fragments) {
        return out.lines().filter(l -> Arrays.stream(fragments).allMatch(l::contains)).findFirst().orElse(null);
    }

    /**
     * Reads the date text after startDate: in a bar line, and fails the test when there is none.
     */
    private static String startOf(String bar) {
        Matcher m = Pattern.compile("startDate:([0-9: -]+)").matcher(bar);
        assertTrue(m.find(), bar);
        return m.group(1);
    }

    @Test
    void pcr1DefaultOrgFromThePermittedOrgsAndTheGanttHidden() {
        String out = run();
        assertTrue(out.contains("  projectorg = HD\ndata ganttctl:\n  hidden ganttctl"), out);
    }

    @Test
    void pcr2ThePickersExcludeEachOtherAndLimitTheOrg() {
        // Each project picker excludes, by id, the project chosen in the other picker.
        String out = run("f7 projectorg", "set projectone 11", "f7 projecttwo", "set projecttwo 12", "f7 projectone");
        assertTrue(out.contains("f7 projectorg filter [id in (100)]: [HD]"), out);
        assertTrue(out.contains("f7 projecttwo filter [id != 11]: [P001, PB]"), out);
        assertTrue(out.contains("f7 projectone filter [id != 12]: [P001, PA]"), out);
    }

    @Test
    void pcr3OrgAndBothProjectsAreRequired() {
        // The checks come in order: project 1, then project 2, then the org. Every refusal keeps
        // the gantt hidden.
        String out = run("query", "set projectone 11", "query", "set projecttwo 12", "set projectorg null", "query");
        assertTrue(out.contains("tip: 项目1不能为空。\nquery refused"), out);
        assertTrue(out.contains("tip: 项目2不能为空。\nquery refused"), out);
        assertTrue(out.endsWith("tip: 项目组织不能为空。\nquery refused"), out);
        assertFalse(out.contains("shown ganttctl"), out);
    }

    @Test
    void pcr4ComparesTheTasksAlignedOnEachProjectsDayOne() {
        // Tasks are placed by day index counted from each project's own start: A2 spans 4 to 8 and
        // B2 starts at 3. A1 and B1 share one merged row in the default colour, and the rows run
        // A2, B2, merged, A3, with B5 left out.
        String out = run("set projectone 11", "set projecttwo 12", "query");
        assertTrue(out.endsWith("shown ganttctl"), out);
        assertNotNull(line(out, "{val:A2,fieldFlag:taskNumber", "{val:4,fieldFlag:startIndex", "{val:8,fieldFlag:endIndex"), out);
        assertNotNull(line(out, "{val:B2,fieldFlag:taskNumber", "{val:3,fieldFlag:startIndex"), out);
        assertNotNull(line(out, "color:rgba(90,186,192,1)", "{val:A1/B1,fieldFlag:taskNumber", "{val:1,fieldFlag:startIndex"), out);
        assertFalse(out.contains("val:B5"), out);
        int a2 = out.indexOf("{val:A2,"), b2 = out.indexOf("{val:B2,"), merged = out.indexOf("{val:A1/B1,"), a3 = out.indexOf("{val:A3,");
        assertTrue(a2 < b2 && b2 < merged && merged < a3, out);
        assertEquals(startOf(line(out, "crossId:4103", "startDate:")), startOf(line(out, "crossId:4204", "startDate:")), out);
        assertFalse(startOf(line(out, "crossId:4102", "startDate:")).equals(startOf(line(out, "crossId:4202", "startDate:"))), out);
    }

    @Test
    void pcr4ColoursComeFromTheDefaultSetting() {
        // With colors.json loaded, the merged row and A2 take the configured colours.
        String out = Runner.run("user 1 org 100", "data orgs.json", "data pcr/projects.json", "data pcr/colors.json",
                "open pmpd_plancomparerpt", "set projectone 11", "set projecttwo 12", "query");
        assertNotNull(line(out, "color:#00FF00", "{val:A1/B1,fieldFlag:taskNumber"), out);
        assertNotNull(line(out, "color:#FF0000", "{val:A2,fieldFlag:taskNumber"), out);
    }
}
