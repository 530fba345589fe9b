/*
 * Checks the milestone template bill plugin on template 1 from mst/tpl.json. It covers the row
 * types a structure allows, field locks per row type, insertion into the tree, and the two-way
 * predecessor/successor links between task rows. The run helper prepends the data load and the
 * open to each test's lines, so every test starts from the same tree. In that data row 0 is the
 * WBS 设计, row 1 is a task below it, and row 1's successor is row 2.
 */
package kd.pmc.pmpd.formplugin.bill;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.Runner;

class MileStoneTplPluginTest {
    private static String run(String... lines) {
        // The two fixed lines come first, so the array is two longer than the test's lines.
        String[] all = new String[lines.length + 2];
        all[0] = "data mst/tpl.json";
        all[1] = "open pmpd_milestonetpl 1";
        System.arraycopy(lines, 0, all, 2, lines.length);
        return Runner.run(all);
    }

    @Test
    void mst1StructureDecidesTheRowTypes() {
        // Structure B offers only WBS rows, so a new row defaults to B and setting A is refused.
        String out = run("set structure B", "op newentry", "set biztype A 0");
        assertTrue(out.contains("items biztype = [A 里程碑, B WBS, C 任务]"), out);
        assertTrue(out.contains("items biztype = [B WBS]\n> op newentry\noperation newentry: success\n  biztype[0] = B"), out);
        assertTrue(out.contains("not offered: biztype A"), out);
        assertTrue(run("set structure A").contains("locked advconbaritemap2"));
    }

    @Test
    void mst2LocksFollowTheRowTypeAndAChangeClearsTheOldFields() {
        // Selecting rows 0 and 1 shows the locks for a WBS row and for a task row. Changing row 3
        // to type A enables its milestone name and clears its task name, and a wbsname set on task
        // row 1 is cleared again.
        String out = run("row treeentryentity 0", "row treeentryentity 1", "set biztype A 3", "set wbsname X 1");
        assertTrue(out.contains("enabled wbsname[0]") && out.contains("locked taskname[0]") && out.contains("locked biztype[0]"), out);
        assertTrue(out.contains("enabled taskname[1]") && out.contains("locked milestonename[1]") && out.contains("enabled biztype[1]"), out);
        assertTrue(out.contains("  biztype[3] = A\n  enabled milestonename[3]"), out);
        assertTrue(out.contains("  taskname[3] = \n"), out);
        assertTrue(out.contains("  wbsname[1] = X\n  wbsname[1] = "), out);
    }

    @Test
    void mst3AddInsertSiblingAndChild() {
        // The rows are checked by their final indices: every added row sits under 设计, and the
        // printed entry shows seq 5 under pid 11.
        String out = run("op newentry", "row treeentryentity 0", "op insertentry", "op insertentry",
                "row treeentryentity 1", "op insert", "print entry treeentryentity");
        assertTrue(out.contains("  biztype[4] = B"), out);
        assertTrue(out.contains("  parent[2] = 设计") && out.contains("  biztype[2] = B"), out);
        assertTrue(out.contains("  parent[3] = 设计"), out);
        assertTrue(out.contains("  parent[4] = 设计"), out);
        assertTrue(out.contains(", seq=5, pid=11, parent=设计"), out);
    }

    @Test
    void mst3ChildOnlyUnderOneWbsRow() {
        // insertentry needs exactly one selected row, and it must be a WBS. A task row, or two
        // rows, cancels the operation with a tip.
        String task = run("row treeentryentity 1", "op insertentry");
        assertTrue(task.contains("tip: 只有WBS才能增加子节点。\noperation insertentry: cancelled"), task);
        String many = run("row treeentryentity 0 1", "op insertentry");
        assertTrue(many.contains("tip: 不支持批量增加子节点。\noperation insertentry: cancelled"), many);
    }

    @Test
    void mst4DeletingARowClearsTheLinksToIt() {
        // Deleting row 2 clears row 1's successor name and sets its id to 0.
        String out = run("row treeentryentity 2", "op deleteentry");
        assertTrue(out.contains("  posttask[1] = \n  posttaskid[1] = 0"), out);
    }

    @Test
    void mst5PredecessorIsLinkedBothWays() {
        // The picker for row 3 offers only entries 12 and 13. Picking 13 as predecessor also
        // writes row 3's name and id 14 as the successor of row 2, and picking the same task as
        // successor is refused.
        String out = run("row treeentryentity 3", "click fronttask", "return {\"name\":\"评审\",\"entryid\":\"13\"}",
                "click posttask", "return {\"name\":\"评审\",\"entryid\":\"13\"}");
        assertTrue(out.contains("show form pmpd_select_task {\"params\":[{\"name\":\"画图\",\"entryid\":12},{\"name\":\"评审\",\"entryid\":13}]}"), out);
        assertTrue(out.contains("  fronttask[3] = 评审\n  fronttaskid[3] = 13\n  posttask[2] = 采购\n  posttaskid[2] = 14"), out);
        assertTrue(out.contains("tip: 后置任务不能和前置任务一致。"), out);
    }

    @Test
    void mst5ANewPredecessorReleasesTheOldOne() {
        // Row 2's old predecessor, row 1, loses its successor before row 2 is linked to entry 14,
        // and row 3 then gets 13 as its successor.
        String out = run("row treeentryentity 2", "click fronttask", "return {\"name\":\"采购\",\"entryid\":\"14\"}");
        assertTrue(out.contains("  posttaskid[1] = 0\n  posttask[1] = \n"), out);
        assertTrue(out.contains("  fronttask[2] = 采购\n  fronttaskid[2] = 14\n  posttask[3] = 评审\n  posttaskid[3] = 13"), out);
        // Giving row 1 a new successor clears the predecessor of row 2, its old successor.
        String post = run("row treeentryentity 1", "click posttask", "return {\"name\":\"采购\",\"entryid\":\"14\"}");
        assertTrue(post.contains("  fronttaskid[2] = 0\n  fronttask[2] = \n"), post);
    }

    @Test
    void mst5NewSuccessorTakesTheLinkFromItsOldPredecessor() {
        // When row 3 takes 13 as its successor, 13's old predecessor link from row 1 is released
        // and row 2 points back to row 3.
        String out = run("row treeentryentity 3", "click posttask", "return {\"name\":\"评审\",\"entryid\":\"13\"}");
        assertTrue(out.contains("  posttaskid[1] = 0\n  posttask[1] = \n  fronttask[2] = 采购\n  fronttaskid[2] = 14"), out);
    }

    @Test
    void mst5ClearingTheTextRemovesTheLinkBothWays() {
        // Clearing the predecessor text removes the link on both rows and sets both ids to 0.
        String out = run("set fronttask null 2");
        assertTrue(out.contains("  fronttask[2] = \n  posttaskid[1] = 0\n  posttask[1] = \n  fronttaskid[2] = 0"), out);
    }

    @Test
    void mst6RelationAndDelayAreMirrored() {
        // Relation and delay are copied to the other end of the link: row 2's front relation goes
        // to row 1's post relation, and row 1's post delay goes to row 2's front delay.
        String out = run("set frontrelation SS 2", "set postdelay 3 1");
        assertTrue(out.contains("  frontrelation[2] = SS\n  postrelation[1] = SS"), out);
        assertTrue(out.contains("  postdelay[1] = 3\n  frontdelay[2] = 3"), out);
    }

    @Test
    void mst7RenamingUpdatesChildrenAndLinkedNames() {
        // Renaming a WBS updates the parent shown on its children, and renaming a task updates the
        // predecessor name held by its linked row.
        String out = run("set wbsname 设计阶段 0", "set taskname 出图 1");
        assertTrue(out.contains("  wbsname[0] = 设计阶段\n  parent[1] = 设计阶段\n"), out);
        assertTrue(out.contains("  taskname[1] = 出图\n  fronttask[2] = 出图"), out);
    }

    @Test
    void mst8StandardPickersFillTheName() {
        // The standardmile F7 has no filter, while standardtask is filtered by biztype C or A
        // depending on the row. A pick fills the row's name and the linked names without any
        // exception.
        String out = run("f7 standardmile 2", "pick standardmile 2 2", "f7 standardtask 0", "f7 standardtask 1", "pick standardtask 5 0");
        assertTrue(out.contains("f7 standardmile filter []: [M01, M02]"), out);
        assertTrue(out.contains("  milestonename[2] = M02\n  posttask[1] = M02"), out);
        assertTrue(out.contains("f7 standardtask filter [biztype = 'C']: [T01]"), out);
        assertTrue(out.contains("f7 standardtask filter [biztype = 'A']: [T02]"), out);
        assertTrue(out.contains("  wbsname[0] = 结构设计\n  parent[1] = 结构设计"), out);
        assertFalse(out.contains("exception"), out);
    }
}
