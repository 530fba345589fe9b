/*
 * Drives the BOM tree form, the older tree-list form and the substitute-plan actions of the BOM
 * edit form with Runner scripts, and checks the transcripts. run logs in as user 1 in org 100 and
 * loads bom/tree3.json; the tree8 tests call Runner.run directly with their own data files and no
 * login line. Tree output prints one node per line, indented two more spaces per level, as code,
 * label, node id in brackets and an optional colour. Clicking a node opens that bill in the edit
 * form and moves the modify lock to it, so later steps act on the shown bill.
 */
package kd.mmc.fmm.formplugin.mftbom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Runner;

class MFTBOMTreeTest {
    /**
     * Opens the tree on bill 1001 for org 100.
     */
    private static final String OPEN = "open pdm_mftbomtree {\"bomId\":1001,\"businessOrgId\":\"100\"}";

    private static String run(String... lines) {
        List<String> all = new ArrayList<>(List.of("user 1 org 100", "data bom/tree3.json"));
        all.addAll(Arrays.asList(lines));
        return Runner.run(all);
    }

    @Test
    void tree1TreeIsBuiltLevelByLevelWithColoursAndRootBomShown() {
        // Expects the full tree of bill 1001 down to C1 under C4, and the root bill shown in the
        // edit form on open.
        String out = run(OPEN);
        assertTrue(out.contains("    P[产品] [1001] #1BA854\n      C1[零件] [302_0]\n      C2[部件] [1002_3] #FB2323\n        C1[零件] [302_4]\n"
                + "      C3[半成品] [1003_5] #1BA854\n        C4[组件] [1004_7] #FF991C\n          C1[零件] [302_8]"), out);
        assertTrue(out.contains("show form pdm_mftbom {\"newCreateOrg\":\"100\",\"allNodeId\":1001}"), out);
    }

    @Test
    void tree1LoopIsReportedAndSwitchesAreRestoredOrCreated() {
        // Bill 1011 must report a loop; user 2, with no stored switch, gets a stored record and no
        // expansion; user 3's stored include-lower switch expands 1003_5 and 1004_7 while the tree
        // is built only once.
        String loop = run("open pdm_mftbomtree {\"bomId\":1011,\"businessOrgId\":\"100\"}");
        assertTrue(loop.contains("error: BOM在[BOM-L1]处出现死循环。"), loop);
        String user2 = run("user 2 org 100", OPEN, "print store fmm_userbtnset");
        assertTrue(user2.contains("iscontlow=true, ismainpro=false, userid=2"), user2);
        assertFalse(user2.contains("expand"), user2);
        String user3 = run("user 3 org 100", OPEN, "print iscontainlower");
        assertTrue(user3.contains("iscontainlower = true"), user3);
        assertTrue(user3.contains("expand 1003_5\n  expand 1004_7"), user3);
        // indexOf equal to lastIndexOf proves "tree treeview" occurs exactly once.
        assertEquals(user3.indexOf("tree treeview"), user3.lastIndexOf("tree treeview"), user3);
    }

    @Test
    void tree2NodeClickShowsThatBomOrANewOneAndSwitchRebuilds() {
        // Clicking 1004_7 shows that bill with its parent node and moves the lock from 1001 to
        // 1004; clicking 302_0, which is not a main product, gives a tip, locks the button and
        // opens an empty bill; turning the switch on rebuilds with new node ids and stores it.
        String out = run(OPEN, "node treeview 1004_7", "node treeview 302_0", "set iscontainlower true", "print store fmm_userbtnset");
        assertTrue(out.contains("show form pdm_mftbom {\"newCreateOrg\":\"100\",\"nowNodeParentId\":\"1003_5\",\"allNodeId\":1004}\n"
                + "  unlock pdm_mftbom 1001 modify\n  lock pdm_mftbom 1004 modify"), out);
        assertTrue(out.contains("tip: 当前选中节点不是【可主产品】的物料，无需BOM。\n  locked associate_operate1"), out);
        assertTrue(out.contains("\"dynamicObject\":\"dynamicObjectNull\""), out);
        assertTrue(out.contains("C3[半成品] [1003_14]"), out);
        assertTrue(out.contains("iscontlow=true"), out);
    }

    @Test
    void tree3PanelExpandCollapseAndSearch() {
        // The returned field choice relabels nodes by material attribute; repeated searches for C1
        // step through its matches until a finished tip, XX finds nothing, and open and collapse
        // act on the last focused node 302_17.
        String out = run(OPEN, "click btnedit", "return {\"masterid.number\":true,\"masterid.name\":false,\"materialattr\":true}",
                "search searchap C1", "search searchap C1", "search searchap C1", "search searchap C1", "search searchap XX",
                "click btnopen", "click btncollapse");
        assertTrue(out.contains("show form pdm_tree_bomcontrol"), out);
        assertTrue(out.contains("    P[自制] [1001] #1BA854\n      C1[外购] [302_9]"), out);
        assertTrue(out.contains("focus node 302_9 C1[外购]"), out);
        assertTrue(out.contains("focus node 302_17 C1[外购]\n> search searchap C1\ntip: 已完成搜索。"), out);
        assertTrue(out.contains("tip: 已完成搜索,没有找到搜索项。"), out);
        assertTrue(out.contains("expand 302_17\n> click btncollapse\n  collapse 302_17"), out);
    }

    @Test
    void tree4OperationsOnShownBomAndAllBoms() {
        // Audit saves only the shown bill 1004 with status C, audit-all reports overall success
        // and recolours C4, and disable saves the root with enable 0.
        String out = run(OPEN, "node treeview 1004_7", "item tblaudit toolbarap", "item tblauditall toolbarap", "item tbldisable toolbarap");
        assertTrue(out.contains("saved pdm_mftbom BOM-C4 status C\noperation audit: success"), out);
        assertTrue(out.contains("success: 全部审核成功"), out);
        assertTrue(out.contains("C4[组件] [1004_16] #1BA854"), out);
        assertTrue(out.contains("saved pdm_mftbom BOM-P enable 0"), out);
    }

    @Test
    void tree4WithoutShownBomNothingRuns() {
        // Without a bill id the tree shows no bill, so submit-all saves nothing and submit asks
        // for a node.
        String out = run("open pdm_mftbomtree {\"businessOrgId\":\"100\"}", "item tblsubmitall toolbarap", "item tblsubmit toolbarap");
        assertFalse(out.contains("saved"), out);
        assertTrue(out.contains("> item tblsubmit toolbarap\ntip: 请选择节点再进行操作。"), out);
    }

    @Test
    void tree5ChangeAndAssignCheckTheSelectedSubtree() {
        // Assign and change are refused with no node chosen; the unaudited error is expected
        // before bill 1004 is audited, after which assigning from 1003_5 sends ids 1003 and 1004
        // and only the selected bill's number.
        String out = run(OPEN, "op tblassign", "item tblprojectchange toolbarap", "node treeview 1003_5", "op tblassign",
                "item tblprojectchange toolbarap", "close", "node treeview 1004_7", "item tblaudit toolbarap", "node treeview 1003_5",
                "op tblassign", "op btn_bd_unassign");
        assertTrue(out.contains("tip: 请在左侧树形界面选择一条BOM进行操作。\noperation tblassign: cancelled"), out);
        assertTrue(out.contains("tip: 请在左侧树形界面选择一条BOM进行工程变更。"), out);
        assertTrue(out.contains("error: 未审核的数据不能分配。"), out);
        assertTrue(out.contains("show form pdm_bom_eco {\"ids\":1003}"), out);
        assertTrue(out.contains("show form fmm_bom_assign_new {\"useOrgId\":100,\"query\":false,\"entityNumber\":\"pdm_mftbom\","
                + "\"numbers\":[\"BOM-C3\"],\"ids\":[1003,1004]}"), out);
        assertTrue(out.contains("show form bos_bd_orgtreelistf7"), out);
    }

    @Test
    void tree8SubstitutePlanAddsRowsAndDeletesWithThem() {
        // Picking plan 901 on row 0 adds substitute row 1 with material 304 and numerator 2;
        // deleting that row directly is refused, and the substitute delete on row 0 leaves row
        // 1101 with no substitute rows.
        String out = Runner.run("data bom/bom.json", "data bom/plan.json", "data bom/rep.json", "open pdm_mftbom 1001", "row entry 0",
                "op btn_addreplace", "return rows 901", "row entry 1", "op deleteentry", "row entry 0", "op btn_delreplace", "print entry entry");
        assertTrue(out.contains("show form bos_listf7 mpdm_replaceplan filter [id in (901)]"), out);
        assertTrue(out.contains("entryreplaceplan[0] = RP1"), out);
        assertTrue(out.contains("entryisreplace[1] = true"), out);
        assertTrue(out.contains("entrymaterial[1] = 304"), out);
        assertTrue(out.contains("entryqtynumerator[1] = 2"), out);
        assertTrue(out.contains("error: 第【2】行是替代件，请通过【替代删除】实施删除。"), out);
        // Only the text after the last print is checked, so earlier substitute rows do not affect
        // it.
        String rows = out.substring(out.lastIndexOf("> print entry entry"));
        assertFalse(rows.contains("entryisreplace=true"), rows);
        assertTrue(rows.contains("id=1101"), rows);
    }

    @Test
    void tree8DeletingTheMainRowTakesItsSubstitutes() {
        // Deleting main row 0 removes it together with its substitutes, while row 1102 stays.
        String out = Runner.run("data bom/bom.json", "data bom/plan.json", "data bom/rep.json", "open pdm_mftbom 1001", "row entry 0",
                "op btn_addreplace", "return rows 901", "row entry 0", "op deleteentry", "print entry entry");
        String rows = out.substring(out.lastIndexOf("> print entry entry"));
        assertFalse(rows.contains("id=1101"), rows);
        assertFalse(rows.contains("entryisreplace=true"), rows);
        assertTrue(rows.contains("id=1102"), rows);
    }

    @Test
    void tree8SubstituteWithoutReplaceConfigUsesThePlan() {
        // Without bom/rep.json the picker is still filtered to plan 901 and row 0 still gets RP1.
        String out = Runner.run("data bom/bom.json", "data bom/plan.json", "open pdm_mftbom 1001", "row entry 0", "op btn_addreplace",
                "return rows 901");
        assertTrue(out.contains("show form bos_listf7 mpdm_replaceplan filter [id in (901)]"), out);
        assertTrue(out.contains("entryreplaceplan[0] = RP1"), out);
    }

    /**
     * Opens the older tree-list form on bill 1001, after the tree form in the same session.
     */
    private static final String OLD = "open pdm_mftbomtreelist {\"bomId\":1001}";

    @Test
    void tree6OldTreeFiltersTheBomListAndShowsComponents() {
        // The list starts at BOM-P, clicking 1003_5 expands it and lists BOM-C3, include-lower
        // adds BOM-C4, selecting 1003 lists its components, and the number filter narrows the
        // list.
        String out = run("open pdm_mftbomtree {\"businessOrgId\":\"100\"}", OLD, "node treeview 1003_5", "set iscontainlower true",
                "select billlistap 1003", "search filtercontainerap number=BOM-C4", "hyperlink number 0 billlistap");
        assertTrue(out.contains("filter filtercontainerap: [createorg.id, status]\nlist billlistap: [BOM-P]"), out);
        assertTrue(out.contains("> node treeview 1003_5\n  expand 1003_5\nlist billlistap: [BOM-C3]"), out);
        assertTrue(out.contains("iscontainlower = true\nlist billlistap: [BOM-C3, BOM-C4]"), out);
        assertTrue(out.contains("list billlistapentry: [BOM-C3/1301 305]"), out);
        assertTrue(out.contains("number=BOM-C4\nlist billlistap: [BOM-C4]"), out);
        assertTrue(out.contains("hyperlink number 0 billlistap\nshow form pdm_mftbom"), out);
    }

    @Test
    void tree7OldTreeNewCopyAndOperationsOnSelectedBoms() {
        // Copy with nothing selected tips, copy with two bills is refused, audit saves only bill
        // 1004, new from component row 1003:1301 opens a bill with material 305 and code C4, and
        // deleting bill 1002 empties the list.
        String out = run("open pdm_mftbomtree {\"businessOrgId\":\"100\"}", OLD, "item tblcopy toolbarap", "select billlistap 1003 1004",
                "item tblcopy toolbarap", "item tblaudit toolbarap", "select billlistapentry 1003:1301", "item tblnew toolbarap", "print materialid", "close",
                "select billlistap 1002", "item tbldel toolbarap");
        assertTrue(out.contains("tip: 请选择要执行的数据。"), out);
        assertTrue(out.contains("error: 不支持进行批量BOM替代，请重新选择数据。"), out);
        assertTrue(out.contains("saved pdm_mftbom BOM-C4 audit\nsuccess: 审核成功。\nlist billlistap: [BOM-C3, BOM-C4]"), out);
        assertTrue(out.contains("show form pdm_mftbom {\"entryObj\":") && out.contains("  material = 305\n"), out);
        assertTrue(out.contains("> print materialid\nmaterialid = C4"), out);
        assertTrue(out.contains("deleted pdm_mftbom BOM-C2\nsuccess: 删除成功。\nlist billlistap: []"), out);
    }
}
