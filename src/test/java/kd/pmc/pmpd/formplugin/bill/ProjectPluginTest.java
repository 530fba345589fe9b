/*
 * Runs the project bill plugin against prj/prj.json. It covers defaults for a new project, the
 * calendar that follows the creating org, durations from dates, the sales contract and order
 * pickers, the save guards, the display rules and the state operations on the list. Projects 5001
 * and 5002 are the fixtures, and the pickers show that 5001 has customer 401.
 */
package kd.pmc.pmpd.formplugin.bill;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.Runner;

class ProjectPluginTest {
    private static final String DATA = "data prj/prj.json";

    @Test
    void prj1NewProjectGetsCalendarTypeAndHourRows() {
        // Org 100 has a calendar, so a new fixed project gets that calendar, type B and hour-type
        // rows up to index 5.
        String out = Runner.run("user 1 org 100", DATA, "open pmpd_fixproject");
        assertTrue(out.contains("pjcale = CAL-HD\n  projecttype = B\n  hourtype[0] = 预估工时"), out);
        assertTrue(out.contains("hourtype[5] = 售卖工时"), out);
        // Org 102 has no calendar, so neither the calendar nor the project type is set.
        String noCalendar = Runner.run("user 1 org 102", DATA, "open pmpd_project");
        assertFalse(noCalendar.contains("pjcale") || noCalendar.contains("projecttype"), noCalendar);
        Runner.run("user 1 org 100");
    }

    @Test
    void prj2CreatingOrgSetsItsDefaultCalendar() {
        // Org 101 has a default calendar and sets it. Org 102 sets only the org, so the transcript
        // ends on createorg.
        String out = Runner.run(DATA, "open pmpd_project", "set createorg 101", "set createorg 102");
        assertTrue(out.contains("createorg = HB\n  pjcale = CAL-HB\n> set createorg 102\n"), out);
        assertTrue(out.trim().endsWith("createorg = HN"), out);
    }

    @Test
    void prj3DurationsFromDates() {
        // Unit 11 counts days: dates three days apart give planperiod 3. Switching to unit 12
        // shows timeunit 40 and turns the same span into 72 hours, one actual day gives 24, and
        // clearing the finish date resets the period to 0.
        String out = Runner.run(DATA, "open pmpd_project", "set timeunit 11", "set planstartdate 2026-01-05",
                "set planfinshdate 2026-01-08", "set timeunit 12", "set realstartdate 2026-01-05",
                "set realfinshdate 2026-01-06", "set planfinshdate null");
        assertTrue(out.contains("planperiod = 3\n"), out);
        assertTrue(out.contains("timeunit = 40\n  planperiod = 72\n"), out);
        assertTrue(out.contains("realperiod = 24\n"), out);
        assertTrue(out.trim().endsWith("planfinshdate = null\n  planperiod = 0"), out);
    }

    @Test
    void prj4PickSalesContract() {
        // The contract picker allows approved, valid contracts of customer 401 and leaves out
        // contract 601, which is already in the entry. Returned row 604 fills id, number and name.
        String out = Runner.run(DATA, "open pmpd_project 5001", "row entryentity 1", "click saleconstractno", "return rows 604");
        assertTrue(out.contains("show form bos_listf7 conm_salcontractf7 filter [billstatus = 'C' and (validstatus = 'B'), customer = 401, id not in (601)]"), out);
        assertTrue(out.contains("saleconstract[1] = 604\n  saleconstractno[1] = SC4\n  saleconstractname[1] = 四号合同"), out);
    }

    @Test
    void prj5PickSalesOrder() {
        // The first picker excludes nothing. Once row 1 holds order 703, the next picker leaves
        // 703 out.
        String out = Runner.run(DATA, "open pmpd_project 5001", "row entryentity 1", "click saleorderno",
                "return rows 703", "click saleorderno", "return");
        assertTrue(out.contains("show form bos_listf7 sm_salorder_f7 filter [billstatus = 'C']\n"), out);
        assertTrue(out.contains("saleorder[1] = 703\n  saleorderno[1] = SO3"), out);
        assertTrue(out.contains("sm_salorder_f7 filter [billstatus = 'C', id not in (703)]"), out);
    }

    @Test
    void prj6FileSchemeF7FollowsCustomer() {
        // The file-scheme filter uses the bill's customer, and switches to customer is null once
        // the customer is cleared.
        String out = Runner.run(DATA, "open pmpd_project 5001", "f7 filescheme", "set customer null", "f7 filescheme");
        assertTrue(out.contains("f7 filescheme filter [customer = 401]: [FS1]"), out);
        assertTrue(out.contains("f7 filescheme filter [customer is null]: [FS2]"), out);
    }

    @Test
    void prj7WeightVarianceNeedsAnAttachment() {
        // While weight variance is set, save and submit are cancelled until an attachment is
        // uploaded. The save that follows passes useOrgID 100.
        String out = Runner.run(DATA, "open pmpd_project 5001", "set weightvariant true", "op save", "op submit",
                "upload attachmentpanelap weight.pdf", "op save");
        assertTrue(out.contains("tip: 请上传重量差异附件。\noperation save: cancelled"), out);
        assertTrue(out.contains("tip: 请上传重量差异附件。\noperation submit: cancelled"), out);
        assertTrue(out.contains("saved pmpd_project P001\noperation save {useOrgID=100}: success"), out);
    }

    @Test
    void prj8OrgOptionAndAfterOperation() {
        // Submit and save are each followed by a refresh. Save carries useOrgID and delete carries
        // createOrg, and delete closes the form. Without a creating org, save runs with no option.
        String out = Runner.run(DATA, "open pmpd_project 5001", "op submit", "op save", "op delete");
        assertTrue(out.contains("operation submit: success\noperation refresh: success"), out);
        assertTrue(out.contains("operation save {useOrgID=100}: success\noperation refresh: success"), out);
        assertTrue(out.contains("operation delete {createOrg=100}: success\nclosed pmpd_project"), out);
        String noOrg = Runner.run(DATA, "open pmpd_project 5001", "set createorg null", "op save");
        assertTrue(noOrg.contains("operation save: success"), noOrg);
    }

    @Test
    void prj9CopyClearsLinkEntries() {
        // The copy opens flagged iscopy, and its link entries print no rows, yet it still saves as
        // P001.
        String out = Runner.run(DATA, "open pmpd_project 5001", "op copy", "print entry entryentity",
                "print entry entryentity1", "op save", "print store pmpd_project");
        assertTrue(out.contains("show form pmpd_project {\"iscopy\":true}"), out);
        assertFalse(out.contains("row entryentity"), out);
        assertTrue(out.contains("saved pmpd_project P001\n"), out);
    }

    @Test
    void prj10DisplayRules() {
        // Project 5002 locks its org, dates, unit and period fields. The supplier begin and end
        // dates bound each other, and labelcolor drives the btn_color metadata.
        String out = Runner.run(DATA, "open pmpd_project 5002", "set difsupenddate 2026-02-20", "set labelcolor null");
        assertTrue(out.contains("locked createorg\n  locked expstartdate\n  locked expfinshdate\n  locked timeunit\n  locked estperiod\n  locked entrycustomer[0]"), out);
        assertTrue(out.contains("planfinshdate min date 1900-01-01"), out);
        assertTrue(out.contains("difsupbegindate max date 2026-02-28\n  btn_color metadata {bc=#ff0000}"), out);
        assertTrue(out.contains("difsupenddate = 2026-02-20\n  difsupenddate min date 2026-02-01\n  difsupbegindate max date 2026-02-20"), out);
        assertTrue(out.contains("labelcolor = null\n  btn_color metadata {bc=null}"), out);
        // Setting only these fields leaves close free of any confirmation.
        String closed = Runner.run(DATA, "open pmpd_project 5001", "close", "open pmpd_project 5002", "close", "open pmpd_project 5001",
                "set saleconstract 602 1", "set saleorder 703 1", "set hourtype 合同 0", "close");
        assertTrue(closed.split("> close\nclosed pmpd_project", -1).length == 4 && !closed.contains("confirm"), closed);
        // Editing the contract number as well makes close ask before discarding the changes.
        String asked = Runner.run(DATA, "open pmpd_project 5001", "set saleconstract 602 1", "set saleconstractno SC2 1",
                "close", "answer Yes");
        assertTrue(asked.contains("> close\nconfirm: 检测到您有更改内容，是否不保存直接退出？\n> answer Yes\nclosed pmpd_project"), asked);
    }

    @Test
    void prj11StateOperationsRefreshListAndBill() {
        // pass_s and failed_s reload the list for both selected projects, and on the open bill
        // pass_s is followed by a refresh.
        String out = Runner.run(DATA, "list pmpd_project", "select 5001 5002", "op pass_s", "op failed_s",
                "open pmpd_project 5001", "op pass_s");
        assertTrue(out.contains("> op pass_s\noperation pass_s: success\nlist pmpd_project: [P001, P002]"), out);
        assertTrue(out.contains("> op failed_s\noperation failed_s: success\nlist pmpd_project: [P001, P002]"), out);
        assertTrue(out.contains("operation pass_s: success\noperation refresh: success"), out);
    }
}
