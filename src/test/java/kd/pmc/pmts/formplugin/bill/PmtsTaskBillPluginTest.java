/*
 * Exercises the pmts_task bill plugin against task/task.json. It covers the field-change rules for
 * dates, duration and resources, the defaults taken from the list filter and the child parameters,
 * F7 filters scoped to the project, the split, import and close toolbar items, and the save
 * guards. Tasks 7001 to 7004 are the fixtures: 7002 behaves as published and 7004 has no duration.
 */
package kd.pmc.pmts.formplugin.bill;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.Runner;

class PmtsTaskBillPluginTest {
    private static final String DATA = "data task/task.json";
    /** 2026-03-02 and 2026-03-05, a gantt range of three days. */
    private static final String RANGE = "{\"startdate\": 1772409600000, \"enddate\": 1772668800000}";

    @Test
    void task1FieldChanges() {
        // A start after the end is rejected and cleared, and 3 units of timeunit 2 set the plan
        // end date. hstype 1 enables the role and locks picture and user, and type 2 does the
        // reverse. The row's 4 and 2 give planhours 6, which drops to 0 when the row is deleted. A
        // cleared name becomes required, and schedule type 3 locks plantime and sets it to 0.
        String out = Runner.run(DATA, "list pmts_task", "filter projectnum.id 6001", "item tblnew",
                "set nfirstenddate 2026-03-10", "set nfirststartdate 2026-03-12", "set plantime 3", "set timeunit 2",
                "addrow hmresourcesentity", "set hstype 1 0", "set hstype 2 0", "set hsplanabilitytime 4 0",
                "set hsplanneedtime 2 0", "delrow hmresourcesentity 0", "set name 焊接", "set name null", "set scheduletype 3");
        assertTrue(out.contains("message: 尚需最早开始日期必须早于尚需最早结束日期\n  nfirststartdate = null"), out);
        assertTrue(out.contains("timeunit = 2\n  planenddate = 2026-03-23"), out);
        assertTrue(out.contains("enabled hsrole[0]\n  locked hspicture[0]\n  locked hsuser[0]"), out);
        assertTrue(out.contains("locked hsrole[0]\n  enabled hspicture[0]\n  enabled hsuser[0]"), out);
        assertTrue(out.contains("planhours = 6\n> delrow hmresourcesentity 0\n  planhours = 0"), out);
        assertTrue(out.contains("name = \n  required name"), out);
        assertTrue(out.contains("scheduletype = 3\n  locked plantime\n  plantime = 0"), out);
        // Without a project no end date is computed, so the transcript ends on timeunit.
        String noProject = Runner.run(DATA, "open pmts_task", "set plantime 3", "set timeunit 2");
        assertTrue(noProject.trim().endsWith("timeunit = 2"), noProject);
    }

    @Test
    void task1LateDatesAndAttachments() {
        // A late end before the late start is rejected. Setting attachments sets done status 2 and
        // the uploader, and clearing them restores status 1 and clears uploader and date.
        String out = Runner.run(DATA, "list pmts_task", "select 7001", "op modify", "set nlaststartdate 2026-03-12",
                "set nlastenddate 2026-03-11", "item addline_doc", "set attachment 81,82 0", "set attachment null 0");
        assertTrue(out.contains("message: 尚需最晚结束日期必须晚于尚需最晚开始日期\n  nlastenddate = null"), out);
        assertTrue(out.contains("donestatus[0] = 2\n  uploadperson[0] = U1"), out);
        assertTrue(out.contains("uploaddate[0] = null\n  uploadperson[0] = null\n  donestatus[0] = 1"), out);
    }

    @Test
    void task1ActualDateWhileExecutingAndWbsFollowsProject() {
        // While executing, 50% of 4 days puts the actual date two days after the start, and
        // clearing the project also clears the wbs.
        String out = Runner.run(DATA, "open pmts_task", "set executestatus 2", "set actualstartdate 2026-03-02",
                "set plantime 4", "set finishpercent 50", "set projectnum 6001", "set wbs 71", "set projectnum null");
        assertTrue(out.contains("finishpercent = 50\n  actualdate = 2026-03-04"), out);
        assertTrue(out.contains("projectnum = null\n  wbs = null"), out);
    }

    @Test
    void task2CreateAndBindDefaults() {
        // The child form takes project and plan type from the list filters, and wbs and range from
        // its parameters. The three-day range gives plantime 3.
        String out = Runner.run(DATA, "list pmts_task", "filter projectnum.id 6001", "filter plantype.id 52",
                "open pmts_task child {\"wbs\": 71, \"startdate\": 1772409600000, \"enddate\": 1772668800000}",
                "print plantime", "close", "answer Yes", "select 7001", "op modify", "print entry stoptask_entry");
        assertTrue(out.contains("projectnum = P1\n  scheduletype = 1\n  enabled plantime\n  timetype = 2\n  percenttype = 1\n  priority = 3\n  plantype = PT2\n  durationunit = 30"), out);
        assertTrue(out.contains("wbs = W1\n  responsorg = HD\n  responsperson = U2\n  taskcalendar = CAL-HD\n  workcenter = WC1"), out);
        assertTrue(out.contains("plantime = 3\n"), out);
        assertTrue(out.contains("locked projectnum\n  locked planstartdate\n  locked planenddate\n  locked plantime"), out);
        // Task 7001's stop-task entry lists 703 before 701 and leaves 702 out.
        assertTrue(out.contains("row stoptask_entry{id=703") && out.indexOf("id=703") < out.indexOf("id=701") && !out.contains("id=702"), out);
    }

    @Test
    void task2RangeInHoursAndLocksByStatus() {
        // Project 6002 works in hours, so unit 40 and the three-day range give 72. Task 7003's
        // status locks the document buttons.
        String out = Runner.run(DATA, "list pmts_task", "filter projectnum.id 6002", "open pmts_task child " + RANGE,
                "print plantime", "close", "answer Yes", "select 7003", "op modify");
        assertTrue(out.contains("durationunit = 40"), out);
        assertTrue(out.contains("plantime = 72"), out);
        assertTrue(out.contains("locked addline_doc\n  locked delline_doc"), out);
    }

    @Test
    void task3F7Filters() {
        // The predecessor F7 keeps the same project and plan type and excludes the task itself,
        // and the successor F7 also excludes the tasks already chosen as predecessors. Without a
        // project, each of these F7s is cancelled with an error.
        String out = Runner.run(DATA, "list pmts_task", "select 7001", "op modify", "f7 prepositiontask 0",
                "addrow postpositiontaskentry", "f7 postpositiontask 0", "f7 wbs", "f7 taskcalendar");
        assertTrue(out.contains("f7 prepositiontask filter [projectnum.id = 6001, id != 7001, plantype.id = 51]: [T2, T3]"), out);
        assertTrue(out.contains("f7 postpositiontask filter [projectnum.id = 6001, id != 7001, number not in (T2), plantype.id = 51]: [T3]"), out);
        assertTrue(out.contains("f7 wbs filter [projectnum.id = 6001]: [W1]"), out);
        String noProject = Runner.run(DATA, "open pmts_task", "f7 wbs", "f7 responsperson", "f7 prepositiontask");
        assertTrue(noProject.contains("error: 项目号不能为空。\nf7 wbs: cancelled"), noProject);
        assertTrue(noProject.contains("error: 项目号不能为空。\nf7 responsperson: cancelled"), noProject);
        assertTrue(noProject.contains("error: 项目号不能为空。\nf7 prepositiontask: cancelled"), noProject);
    }

    @Test
    void task4ToolbarCloseSplitImport() {
        // Split returns "empty" and unlocks the plan fields. Import offers approved type B
        // deliverables of project 6001 not yet synced to a task, and the two returned rows become
        // document rows marked isfrompd.
        String out = Runner.run(DATA, "list pmts_task", "select 7001", "op modify", "item tasksplit", "return text empty",
                "item bar_importdoc", "return rows 9001 9002", "item bar_close");
        assertTrue(out.contains("show form pmts_task_subsection"), out);
        assertTrue(out.contains("closed pmts_task_subsection returning \"empty\"\n  enabled planstartdate\n  enabled planenddate\n  enabled plantime"), out);
        assertTrue(out.contains("show form bos_listf7 pmpd_projectdeliverables filter [issyototask = false, projectnum.id = 6001, billstatus = 'C', entryentity.deliverytype = 'B']"), out);
        assertTrue(out.contains("docname[0] = 图纸\n  isfrompd[0] = true\n  deliverablesid[0] = 9001"), out);
        assertTrue(out.contains("docname[1] = 说明") && !out.contains("草稿"), out);
        assertTrue(out.trim().endsWith("> item bar_close\nclosed pmts_task"), out);
    }

    @Test
    void task4SplitRefusals() {
        // Each refusal needs the previous cause removed first: a duration, then both plan dates,
        // then progress below 100. Finally schedule type 3 is refused as a milestone.
        String out = Runner.run(DATA, "list pmts_task", "select 7004", "op modify", "item tasksplit",
                "set plantime 2", "item tasksplit", "set planstartdate 2026-03-02", "set planenddate 2026-03-04",
                "set finishpercent 100", "item tasksplit", "set finishpercent 50", "set scheduletype 3", "set plantime 2", "item tasksplit");
        assertTrue(out.contains("tip: 无工期任务不需拆分。"), out);
        assertTrue(out.contains("tip: 任务计划开始日期或计划结束日期为空不能拆分。"), out);
        assertTrue(out.contains("tip: 任务实际完成进度已达100%，无需拆分。"), out);
        assertTrue(out.contains("tip: 里程碑不需拆分。"), out);
        assertFalse(out.contains("show form pmts_task_subsection"), out);
    }

    @Test
    void task5SaveGuards() {
        // Published task 7002 is locked and cannot be saved or submitted, while its copy saves as
        // T2 with orderno 0. Deleting the imported rows sends their ids in delIds, and a cleared
        // name blocks submit.
        String out = Runner.run(DATA, "list pmts_task", "select 7002", "op modify", "op save", "op submit", "op copy",
                "op save", "close", "close", "select 7001", "op modify", "item bar_importdoc", "return rows 9001 9002",
                "delrow documententry 1", "delrow documententry 0", "op save", "set name null", "op submit");
        assertTrue(out.contains("locked projectnum\n  hidden tasksplit\noperation modify: success"), out);
        assertTrue(out.contains("tip: 已发布的任务不能保存。\noperation save: cancelled"), out);
        assertTrue(out.contains("tip: 已发布的任务不能提交。\noperation submit: cancelled"), out);
        assertTrue(out.contains("orderno = 0\nsaved pmts_task T2"), out);
        assertTrue(out.contains("docnumber[1] = T1-WD-000002"), out);
        assertTrue(out.contains("operation save {delIds=[9001,9002], pageId=pmts_task-"), out);
        assertTrue(out.trim().endsWith("required name\n> op submit\noperation submit: cancelled"), out);
    }

    @Test
    void task5DocumentRowNeedsNumber() {
        // A document row needs the bill number first. The number is upper-cased and followed by
        // -WD- and a six-digit count per row.
        String out = Runner.run(DATA, "open pmts_task", "item addline_doc", "set number t9", "item addline_doc", "item addline_doc");
        assertTrue(out.contains("field tip number: 请先录入编码\n> set number t9"), out);
        assertTrue(out.contains("docnumber[0] = T9-WD-000001"), out);
        assertTrue(out.contains("docnumber[1] = T9-WD-000002"), out);
    }
}
