/*
 * Checks how maintenance orders get bound to gantt tasks, driven through the scripted Runner
 * session. Each test starts from the OPEN lines: a user, data files, the task and order lists,
 * focus back on the gantt, and a project filter. It then adds button clicks, order and task
 * selections and dialog answers, and asserts on the printed transcript. runOn can load bound.json
 * so that tasks start with links. It cuts the transcript so only the test's own steps are checked.
 * line and links search that transcript for stored records and tips.
 */
package kd.pmc.pmts.formplugin.gantt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Runner;

/** Binding maintenance orders to tasks: the gantt buttons (TaskBindOrderPlugin) and the bind dialog (BindOrderPlugin). */
class TaskBindOrderTest {
    /**
     * The order matters: data is loaded before the lists open, and the project filter must stay
     * last, because runOn cuts the output at the echo of that exact filter line.
     */
    private static final String[] OPEN = {"user 1 org 100", "data gantt/project.json", "data bind/orders.json",
        "list pmts_task_regionplan", "list sfc_mromanuftech in pmts_task_regionplan", "focus pmts_task_regionplan", "filter projectnum.id 10"};

    private static String run(String... lines) {
        return runOn(false, lines);
    }

    /** On the project's gantt and order list; with the links of bind/bound.json (T2: 50011, 50012; T3: 50021) when asked. */
    private static String runOn(boolean bound, String... lines) {
        // The list is copied into an ArrayList because the list from Arrays.asList is fixed-size,
        // and the insert below would throw on it.
        List<String> all = new ArrayList<>(Arrays.asList(OPEN));
        if (bound) {
            // Index 3 is just after "data bind/orders.json" and before the first "list" line, so
            // the links are loaded before either list opens.
            all.add(3, "data bind/bound.json");
        }
        all.addAll(Arrays.asList(lines));
        String out = Runner.run(all.toArray(new String[0]));
        // Drops the setup output, leaving the filter echo and what follows. If the filter line
        // were missing, indexOf returns -1 and substring throws.
        return out.substring(out.indexOf("> filter projectnum.id 10"));
    }

    /**
     * Focus moves to the order list for the selection and then back to the gantt, so that later
     * clicks land on the gantt's buttons.
     */
    private static String[] selectOrders(String... entryIds) {
        return new String[] {"focus sfc_mromanuftech", "select " + String.join(" ", entryIds), "focus pmts_task_regionplan"};
    }

    /**
     * For example, tasks("pmts_task_3002", "pmts_task_3003") yields
     * {"selectedArr":["pmts_task_3002","pmts_task_3003"]}. Row ids are the entity name, an
     * underscore, then the task id.
     */
    private static String tasks(String... rowIds) {
        return "event ganttctl selectRows {\"selectedArr\":[\"" + String.join("\",\"", rowIds) + "\"]}";
    }

    /**
     * Keeps the parts in the order given, so the script steps run in that order.
     */
    private static String[] concat(String[]... parts) {
        List<String> all = new ArrayList<>();
        for (String[] part : parts) {
            all.addAll(Arrays.asList(part));
        }
        return all.toArray(new String[0]);
    }

    /** The printed line holding all the fragments, or null. */
    private static String line(String out, String... fragments) {
        // Fragments may appear anywhere in a line and in any order. Returning null rather than
        // throwing lets assertNull prove that no such line was printed.
        return out.lines().filter(l -> Arrays.stream(fragments).allMatch(l::contains)).findFirst().orElse(null);
    }

    private static long links(String out) {
        // Counts one line per stored relation, so it only means something after a "print store
        // fmm_task_relations" step.
        return out.lines().filter(l -> l.startsWith("stored fmm_task_relations")).count();
    }

    @Test
    void bind1AddBindsTheSelectedOrdersToTheSelectedTask() {
        // The first click comes before any order is selected and must only produce the tip. The
        // second click, with orders and one task selected, opens the dialog.
        String out = run(concat(new String[] {"click btnaddbind"}, selectOrders("50011", "50012"),
                new String[] {tasks("pmts_task_3002"), "click btnaddbind", "click btn_ok", "print store fmm_task_relations", "print store pmts_task"}));
        assertTrue(out.contains("> click btnaddbind\ntip: 请选择工单数据。\n>"), out);
        // The dialog gets the task id as a string and the order entry ids as numbers. The task
        // grid is locked because the task is already fixed.
        assertTrue(out.contains("show form fmm_bindorder_form {\"task\":[\"3002\"],\"type\":\"add_task\",\"project\":10,\"createOrg\":\"100\",\"planType\":0,\"order\":[50011,50012]}\n  locked entryentity_task"), out);
        assertNotNull(line(out, "stored fmm_task_relations", "targetbillid=3002", "sourcebillid=5001", "sourcebillentryid=50011"), out);
        assertNotNull(line(out, "stored fmm_task_relations", "targetbillid=3002", "sourcebillentryid=50012"), out);
        // relatedorderqty=2 matches the two links stored for task 3002.
        assertNotNull(line(out, "stored pmts_task{id=3002", "isspecial=true", "bindstatus=1", "relatedorderqty=2"), out);
        assertTrue(out.contains("success: 新增绑卡成功。"), out);
    }

    @Test
    void bind2ReplaceNeedsOrdersAndOneTaskThenReplacesItsLinks() {
        // The click repeats at each stage: with no orders, with an order but no task, with two
        // tasks, and finally with one task. Each earlier stage must stop at its own tip.
        String out = runOn(true, concat(new String[] {"click btnreplacebind"}, selectOrders("50031"), new String[] {"click btnreplacebind",
            tasks("pmts_task_3002", "pmts_task_3003"), "click btnreplacebind", tasks("pmts_task_3002"), "click btnreplacebind", "click btn_ok",
            "print store fmm_task_relations"}));
        assertTrue(out.contains("tip: 请选择工单数据。\n> focus"), out);
        assertTrue(out.contains("tip: 请选择任务数据。"), out);
        assertTrue(out.contains("tip: 替换绑卡时只能选择一条任务数据。"), out);
        assertTrue(out.contains("show form fmm_bindorder_form {\"type\":\"replace\",\"project\":10,\"createOrg\":\"100\",\"task\":[\"3002\"],\"order\":[50031]}"), out);
        assertTrue(out.contains("success: 替换绑卡成功。"), out);
        // The fragment "sourcebillentryid=5001" also matches 50011 and 50012, so this proves that
        // both of T2's old links from bound.json are gone.
        assertNull(line(out, "stored fmm_task_relations", "sourcebillentryid=5001"), out);
        assertNotNull(line(out, "stored fmm_task_relations", "targetbillid=3002", "sourcebillentryid=50031"), out);
        // Two links are left: T3's 50021 from bound.json and the new 3002 to 50031.
        assertEquals(2, links(out));
    }

    @Test
    void bind3DeleteNeedsATaskThenDropsItsLinks() {
        String out = runOn(true, "click btndeletebind", tasks("pmts_task_3003"), "click btndeletebind", "click btn_ok",
                "print store fmm_task_relations", "print store pmts_task");
        assertTrue(out.contains("> click btndeletebind\ntip: 请选择任务数据。"), out);
        // A delete dialog carries no order key and also hides flexpanelap.
        assertTrue(out.contains("show form fmm_bindorder_form {\"type\":\"delete\",\"project\":10,\"createOrg\":\"100\",\"task\":[\"3003\"]}\n  locked entryentity_task\n  hidden flexpanelap"), out);
        // The relation 7503 is deleted before task T3 is saved, and only then does the dialog
        // close with "success".
        assertTrue(out.contains("deleted fmm_task_relations 7503\nsaved pmts_task T3\nclosed fmm_bindorder_form returning \"success\"\nsuccess: 删除绑卡成功。"), out);
        assertNull(line(out, "stored fmm_task_relations", "targetbillid=3003"), out);
        assertNotNull(line(out, "stored pmts_task{id=3003", "bindstatus=0"), out);
    }

    @Test
    void bind4AutoMakesATaskForEachUnboundOrder() {
        String out = runOn(true, "click btnautobind", "click btn_ok", "print store fmm_task_relations", "print store pmts_task");
        // Only 50031 is offered, because bound.json already links 50011, 50012 and 50021.
        assertTrue(out.contains("show form fmm_bindorder_form {\"type\":\"auto\",\"project\":10,\"createOrg\":\"100\",\"planType\":0,\"order\":[50031]}"), out);
        // The new task takes its number, name and plan time from its one order, with
        // relatedorderqty=1.
        assertNotNull(line(out, "stored pmts_task", "number=RW0001", "name=管道补焊", "plantime=1.50", "relatedorderqty=1", "orderno=1"), out);
        assertNotNull(line(out, "stored fmm_task_relations", "sourcebillentryid=50031", "targetbillid=1000"), out);
        assertTrue(out.contains("success: 自动绑卡成功。"), out);
    }

    @Test
    void bind5CollectMakesATaskPerProfessionOfTheRoutineOrders() {
        // "return text C" answers the collection-type dialog that opens before the bind form.
        String out = run("click btncollect", "return text C", "click btn_ok", "print store fmm_task_relations", "print store pmts_task");
        assertTrue(out.contains("show form fmm_collection_type\n> return text C\nclosed fmm_collection_type returning \"C\"\n"
                + "show form fmm_bindorder_form {\"type\":\"collect\",\"project\":10,\"createOrg\":\"100\",\"planType\":0,\"collecttype\":\"C\",\"order\":[50011,50012,50021]}\n  hidden advconbaritemap2"), out);
        // One task is made per profession. The mech task groups two orders and the weld task one,
        // each with the plan time asserted here.
        String mech = line(out, "stored pmts_task", "name=机械", "plantime=1.50");
        String weld = line(out, "stored pmts_task", "name=焊接", "plantime=2");
        assertTrue(mech.contains("relatedorderqty=2") && mech.contains("name=检修阶段"), mech);
        assertTrue(weld.contains("relatedorderqty=1") && weld.contains("isspecial=true") && weld.contains("name=停机阶段"), weld);
        assertTrue(out.contains("success: 归集绑卡成功。"), out);
        // A second session picks type D and only prints the dialog's task grid, without
        // confirming.
        String nonRoutine = run("click btncollect", "return text D", "print entry entryentity_task");
        assertTrue(nonRoutine.contains("\"collecttype\":\"D\",\"order\":[50031]}"), nonRoutine);
        assertNotNull(line(nonRoutine, "row entryentity_task", "taskname=非例行检修任务", "planperiod=1.50"), nonRoutine);
    }

    @Test
    void bind6SplitAndGroupCheckTheirTasksAndMoveTheOrders() {
        // Split is refused with no task, then with two tasks, and opens only for a single task.
        // For T2 it lists T2's orders 50011 and 50012.
        String split = runOn(true, "click btnsplit", tasks("pmts_task_3002", "pmts_task_3003"), "click btnsplit", tasks("pmts_task_3002"), "click btnsplit");
        assertTrue(split.contains("> click btnsplit\ntip: 请选择任务数据。"), split);
        assertTrue(split.contains("tip: 拆分绑卡时只能选择一条任务数据。"), split);
        assertTrue(split.contains("show form fmm_bindorder_form {\"type\":\"split\",\"project\":10,\"task\":[\"3002\"],\"createOrg\":\"100\",\"planType\":0,\"order\":[50011,50012]}"), split);
        // Group is tried with one task, then with 3001 and 3004, and then with 3001 and 3002. The
        // last try opens the dialog. Row 0 is named and the save is confirmed with Yes.
        String group = runOn(true, tasks("pmts_task_3002"), "click btngroup", tasks("pmts_task_3001", "pmts_task_3004"), "click btngroup",
                tasks("pmts_task_3001", "pmts_task_3002"), "click btngroup", "set taskname 组合任务 0", "click btn_ok", "answer Yes",
                "print store fmm_task_relations", "print store pmts_task");
        assertTrue(group.contains("tip: 请选择两行或以上的项目任务进行组合。"), group);
        assertTrue(group.contains("show form fmm_bindorder_form {\"type\":\"group\",\"project\":10,\"task\":[\"3001\",\"3002\"],\"createOrg\":\"100\",\"planType\":0,\"order\":[50011,50012]}"), group);
        // T2's links no longer target 3002; the new group task holds both orders, as
        // relatedorderqty=2 shows.
        assertNull(line(group, "stored fmm_task_relations", "targetbillid=3002"), group);
        assertNotNull(line(group, "stored pmts_task", "name=组合任务", "relatedorderqty=2", "planstartdate=Mon Mar 02", "planenddate=Wed Mar 11"), group);
        assertTrue(group.contains("success: 组合绑卡成功。"), group);
        // Without bound.json neither task has orders, so grouping ends at the no-linked-orders
        // tip.
        String none = run(tasks("pmts_task_3001", "pmts_task_3002"), "click btngroup");
        assertTrue(none.endsWith("tip: 选择的任务未关联工单。"), none);
    }

    @Test
    void bind7AfterABindTheSelectionIsKeptAndTheOrderListRefreshed() {
        String out = run(concat(selectOrders("50031"), new String[] {tasks("pmts_task_3003"), "click btnaddbind", "click btn_ok"}));
        // Everything checked below comes after the success tip.
        String after = out.substring(out.indexOf("success: 新增绑卡成功。"));
        // Straight after success, the gantt data is refreshed and then an action is sent to the
        // order list page.
        assertTrue(after.startsWith("success: 新增绑卡成功。\ndata ganttctl:\n  methodName: gtRefreshGanttData\n  success: true\n  targetGanttType: pageData\n  ganttType: pageData\n"
                + "client action sendDynamicFormAction {\"pageId\":\"sfc_mromanuftech-"), after);
        // The refresh carries all four order entry ids, 50031 included.
        assertTrue(after.contains("\"actions\":[{\"a\":\"refreshList\",\"rows\":[50011,50012,50021,50031]}]}"), after);
        // A plain filter change on the gantt also sends refreshList. The page id ends in digits,
        // so it is matched with a regex.
        String search = run("filter trade.id 7101");
        assertTrue(search.matches("(?s).*\nclient action sendDynamicFormAction \\{\"pageId\":\"sfc_mromanuftech-\\d+\",\"actions\":\\[\\{\"a\":\"refreshList\".*"), search);
    }

    @Test
    void bind8NewTasksTakeCodeRuleNumbersPeriodsAndStagesOfTheirOrders() {
        // With no task selected the dialog opens as add_notask and builds one task row per order.
        String out = run(concat(selectOrders("50011", "50021"), new String[] {"click btnaddbind", "print entry entryentity_task"}));
        assertTrue(out.contains("\"type\":\"add_notask\""), out);
        // Task numbers come from the code rule in order, RW0001 then RW0002. Each row copies its
        // order's plan period and project stage.
        assertNotNull(line(out, "row entryentity_task", "taskname=拆卸泵体", "taskno=RW0001", "planperiod=1.00", "projectstage=[projectstage{pkid=0, fbasedataid=pmpd_projectstage{id=7201"), out);
        assertNotNull(line(out, "row entryentity_task", "taskname=电机检查", "taskno=RW0002", "planperiod=0.50", "id=7202", "durationunit=pmbd_timeunit{id=94030"), out);
        // hours.json is added after OPEN and Runner.run is called directly, so this output is not
        // cut. The same orders then give a period of 8 in the hours unit.
        String inHours = Runner.run(concat(OPEN, new String[] {"data bind/hours.json"}, selectOrders("50011", "50021"),
            new String[] {"click btnaddbind", "print entry entryentity_task"}));
        assertNotNull(line(inHours, "row entryentity_task", "taskname=拆卸泵体", "planperiod=8,", "number=40, name=小时"), inHours);
    }

    @Test
    void bind9DatesAndPeriodFollowEachOtherOnTheirOwnRow() {
        // Row 0 gets a begin and an end date, row 1 only a begin date, and then the first order
        // row is deleted.
        String out = run(concat(selectOrders("50011", "50021"), new String[] {"click btnaddbind",
            "set planbegindate 2026-03-09 0", "set planenddate 2026-03-12 0", "set planbegindate 2026-03-12 1",
            "delrow entryentity_order 0", "print entry entryentity_task"}));
        // Setting the begin date sets the end date's minimum, and setting the end date sets the
        // begin date's maximum. Both apply only on row 0.
        assertTrue(out.contains("  planbegindate[0] = 2026-03-09\n  planenddate min date 2026-03-09\n> set planenddate 2026-03-12 0\n"
                + "  planenddate[0] = 2026-03-12\n  planbegindate max date 2026-03-12\n"), out);
        // Deleting the first order row recomputes task row 0's planperiod and needtime to 0.5.
        assertTrue(out.contains("> delrow entryentity_order 0\n  planperiod[0] = 0.5\n  needtime[0] = 0.5\n>"), out);
        // Each row ends at noon of its own start day with period 0.50, so row 1's dates did not
        // follow row 0's.
        assertNotNull(line(out, "row entryentity_task", "planbegindate=Mon Mar 09", "planenddate=Mon Mar 09 12:00", "planperiod=0.50"), out);
        assertNotNull(line(out, "row entryentity_task", "planbegindate=Thu Mar 12", "planenddate=Thu Mar 12 12:00", "planperiod=0.50"), out);
    }

    @Test
    void bind10WbsF7OffersTheProjectsWbs() {
        String out = run(concat(selectOrders("50011"), new String[] {"click btnaddbind", "f7 wbs 0"}));
        // The wbs lookup on row 0 is filtered to project 10 and lists W1 and W2.
        assertTrue(out.endsWith("f7 wbs filter [projectnum.id = 10]: [W1, W2]"), out);
    }

    @Test
    void bind11ConfirmChecksTheStagesBeforeSavingTasksAndLinks() {
        // Both sessions share this prefix. The begin date of 2026-03-10 falls outside the stage's
        // range, so OK asks for confirmation.
        String[] open = concat(selectOrders("50011"), new String[] {"click btnaddbind", "set planbegindate 2026-03-10 0", "click btn_ok"});
        String no = run(concat(open, new String[] {"answer No", "print store fmm_task_relations"}));
        assertTrue(no.contains("  abnormal[0] = true\nconfirm: 第1行任务计划日期超出项目阶段[停机阶段]的时间范围。\n"), no);
        // Answering No saves nothing.
        assertFalse(no.contains("saved"), no);
        String yes = run(concat(open, new String[] {"answer Yes", "print store fmm_task_relations", "print store pmts_task"}));
        // Answering Yes saves the task with abnormal=true and the ends and statuses asserted here.
        assertNotNull(line(yes, "stored pmts_task", "number=RW0001", "abnormal=true", "planenddate=Wed Mar 11", "status=A", "scheduletype=1"), yes);
        assertNotNull(line(yes, "stored fmm_task_relations", "sourcebillentryid=50011", "targetbilltype=pmts_task"), yes);
        assertTrue(yes.contains("closed fmm_bindorder_form returning \"success\"\nsuccess: 新增绑卡成功。"), yes);
    }

    @Test
    void confirmRefusesMismatchedCountsEmptyNamesAndReplacingSeveralTasks() {
        // Three orders against two tasks is refused at OK, and the confirm operation is cancelled.
        String add = run(concat(selectOrders("50011", "50012", "50021"), new String[] {tasks("pmts_task_3001", "pmts_task_3002"), "click btnaddbind", "click btn_ok"}));
        assertTrue(add.contains("tip: 检修工单数量和任务数量不一致，无法进行绑定。\noperation confirm: cancelled"), add);
        String split = runOn(true, tasks("pmts_task_3002"), "click btnsplit", "click btn_ok");
        // A split whose new row has no task name is refused for row 1.
        assertTrue(split.endsWith("tip: 第1行任务名称不能为空\noperation confirm: cancelled"), split);
    }
}
