/*
 * Drives the manufacturing BOM edit form through scripted Runner sessions and checks the text
 * transcript each session returns. Every test builds its script with run, which logs in as user 1
 * in org 100 and loads bom/bom.json before the test's own commands, so those commands always act
 * on that data. Assertions look for substrings, count occurrences or compare positions in the
 * transcript, where echoed commands start with "> " and field effects are indented lines. Each
 * assertion passes the whole transcript as its message, so a failure shows the full session.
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

class MFTBOMEditTest {
    /**
     * Opening parameters for a bill that has no stored object, placed under tree node 1001_3 at
     * seq 3; bom2WithoutParentRowNothingIsCarriedOver rewrites the exact text "\"seq\":\"3\"", so
     * reformatting this literal would silently stop that replacement.
     */
    private static final String TREE_NEW = "open pdm_mftbom {\"dynamicObject\":\"dynamicObjectNull\",\"newCreateOrg\":\"100\","
            + "\"nowNodeParentId\":\"1001_3\",\"seq\":\"3\",\"isMainProduct\":\"true\",\"allNodeId\":10000000003}";

    /**
     * Login and base data come first, so any extra data line a test passes, such as bom/tree.json,
     * loads after bom/bom.json and before the form opens.
     */
    private static String run(String... lines) {
        List<String> all = new ArrayList<>(List.of("user 1 org 100", "data bom/bom.json"));
        all.addAll(Arrays.asList(lines));
        return Runner.run(all);
    }

    @Test
    void bom1BindSetsVersionRuleChildBomMarksAndTreeLocks() {
        // hasbom is printed for row 2 and then for row 0; the next assertions require the marker
        // right before the switch to row 0 and only once, so row 2 has it and row 0 does not.
        String out = run("open pdm_mftbom 1001", "row entry 2", "print hasbom", "row entry 0", "print hasbom");
        assertTrue(out.contains("bomversionrule = VR"), out);
        assertTrue(out.contains("hidden optioncontrol"), out);
        assertTrue(out.contains("hasbom = 有BOM\n> row entry 0"), out);
        // Counts occurrences as pieces minus one; this depends on the marker never ending the
        // transcript, because split drops trailing empty strings.
        assertEquals(1, out.split("有BOM").length - 1, out);
        // A second session opens the same bill as a main-product tree node, which must hide the
        // title panel and lock the five header fields in exactly this order.
        String tree = run("open pdm_mftbom 1001 {\"nowNodeParentId\":\"1\",\"isMainProduct\":\"true\",\"allNodeId\":10000000001}");
        assertTrue(tree.contains("hidden titleapanel"), tree);
        assertTrue(tree.contains("locked material\n  locked materialid\n  locked version\n  locked auxproperty\n  locked createorg"), tree);
    }

    @Test
    void bom1NonMainProductNodeBlanksAndLocksTheBill() {
        // A node whose isMainProduct is false must blank and lock the type, blank the material and
        // never reach the version rule.
        String out = run("open pdm_mftbom 1002 {\"nowNodeParentId\":\"1001\",\"isMainProduct\":\"false\",\"allNodeId\":10000000002}");
        assertTrue(out.contains("type = null\n  locked type"), out);
        assertTrue(out.contains("material = null"), out);
        assertFalse(out.contains("bomversionrule"), out);
    }

    @Test
    void bom2NewBomFromTreeNodeTakesParentRowAndControlStrategy() {
        // With bom/tree.json loaded, seq 3 finds a parent row, which supplies type T1, control
        // strategy 5 and material 304, and the material code resolves to C3.
        String out = run("data bom/tree.json", TREE_NEW, "print materialid");
        assertTrue(out.contains("  type = T1"), out);
        assertTrue(out.contains("ctrlstrategy = 5\n  material = 304"), out);
        assertTrue(out.contains("materialid = C3"), out);
    }

    @Test
    void bom2WithoutParentRowNothingIsCarriedOver() {
        // Seq 9 is meant to match no parent row, so type stays null and neither the strategy nor
        // the material appears anywhere.
        String out = run("data bom/tree.json", TREE_NEW.replace("\"seq\":\"3\"", "\"seq\":\"9\""), "print type");
        assertTrue(out.contains("type = null"), out);
        assertFalse(out.contains("ctrlstrategy = 5"), out);
        assertFalse(out.contains("material = 304"), out);
    }

    @Test
    void bom3HeaderMaterialFillsYieldUnitAndMaterialCode() {
        // On a new bill, setting org and then material 301 must fill yield rate and base unit in
        // that order and set the product code to P.
        String out = run("open pdm_mftbom", "set createorg 100", "set material 301", "print materialid");
        assertTrue(out.contains("material = 301\n  yieldrate = 0.95\n  qtybaseunit = PCS"), out);
        assertTrue(out.contains("materialid = P"), out);
        // On a co-product row, entering code 202 must resolve to material 302, whose code is C1.
        String code = run("open pdm_mftbom 1001", "addrow copentry", "set materialid 202", "print entry copentry");
        assertTrue(code.contains("materialid = C1\n  material = 302"), code);
        assertFalse(code.contains("row copentry{"), code);
    }

    @Test
    void bom4TypeChangeAsksNoRestoresYesClears() {
        // Type change to 12 raises a confirmation; answering No restores T1 and keeps row 1101,
        // while Yes clears the version rule, the product code and every component row.
        String no = run("open pdm_mftbom 1001", "set type 12", "answer No", "print type", "print entry entry");
        assertTrue(no.contains("confirm: BOM类型切换，将清空单据信息, 是否确认切换。"), no);
        assertTrue(no.contains("type = T1"), no);
        assertTrue(no.contains("row entry{id=1101"), no);
        String yes = run("open pdm_mftbom 1001", "set type 12", "answer Yes", "print materialid", "print entry entry");
        assertTrue(yes.contains("bomversionrule = null"), yes);
        assertTrue(yes.contains("materialid = null"), yes);
        assertFalse(yes.contains("row entry{"), yes);
    }

    @Test
    void bom5F7FiltersFollowBomTypeRowsAndWarehouses() {
        // Each F7 result is printed as "f7 <field> filter [<condition>]: [<hits>]"; the co-product
        // material lookup runs before any co-product type is set and so is cancelled with a tip.
        String out = run("open pdm_mftbom 1001", "f7 material", "f7 entrymaterialid 0", "f7 entryversion 0", "f7 copentrymaterial 0",
                "addrow entry", "set entryownertype bos_org 3", "set entrymaterial 302 3", "tab tab_entry tabpage_entrycontrol",
                "f7 entrylocation_ctrl", "f7 entryreplaceplan_ctrl", "addrow copentry", "set copentrytype A 0", "set copentrymaterial 302 0",
                "f7 copentryversion 0");
        assertTrue(out.contains("f7 material filter [masterid.configproperties in (,1) and (ismainproduct = true)]: [301]"), out);
        // The component lookup excludes the header material 201 and configuration property 3,
        // leaving C1, C2 and C3.
        assertTrue(out.contains("f7 entrymaterialid filter [id != 201 and (configproperties not in (3))]: [C1, C2, C3]"), out);
        assertTrue(out.contains("f7 entryversion filter [material = 202 and (status = 'C') and (enable = '1')]: [V1]"), out);
        assertTrue(out.contains("tip: 请选择联副产品类型\nf7 copentrymaterial: cancelled"), out);
        assertTrue(out.contains("f7 entrylocation_ctrl filter [id in (501)]: [L1]"), out);
        assertTrue(out.contains("f7 entryreplaceplan_ctrl filter [mainmaterentry.material = 302]"), out);
        assertTrue(out.contains("f7 copentryversion filter [material = 202 and (status = 'C') and (enable = '1')]: [V1]"), out);
    }

    @Test
    void bom6PickedComponentFillsRowDefaults() {
        // New row 3 gets type A and material 302 and must receive supply org, warehouse, location,
        // key flag, version, scrap rate, code and attribute; after row 0's supply org is set to
        // 100, row 3 switches to supplier ownership and material 303.
        String out = run("open pdm_mftbom 1001", "addrow entry", "set entrytype A 3", "set entrymaterial 302 3",
                "print entrymaterialid", "row entry 0", "set entrysupplyorg 100 0", "set entryownertype bd_supplier 3",
                "set entrymaterial 303 3", "print entrysupplyorg 0");
        assertTrue(out.contains("entrysupplyorg[3] = M1\n  entrywarehouse[3] = W1\n  entrylocation[3] = L1\n  entryiskey[3] = true"), out);
        assertTrue(out.contains("entryversion[3] = V1\n  entryscraprate[3] = 0.02\n  entrynumber[3] = C1\n  entrymaterialattr[3] = 10030"), out);
        assertTrue(out.contains("entrymaterialid = C1"), out);
        // Both checks are joined in one assertion: row 3's supply org ends null while row 0 still
        // prints M1.
        assertTrue(out.contains("entrysupplyorg[3] = null") && out.contains("> print entrysupplyorg 0\nentrysupplyorg = M1"), out);
    }

    @Test
    void bom7TypeClearsMaterialAndAttributeSetsJumpLevel() {
        // Attribute 10020 turns jump level on and locks it, 10040 turns it off, and type B clears
        // the material and locks the attribute.
        String out = run("open pdm_mftbom 1001", "set entrymaterialattr 10020 0", "set entrymaterialattr 10040 0", "set entrytype B 0");
        assertTrue(out.contains("entrymaterialattr[0] = 10020\n  entryisjumplevel[0] = true\n  locked entryisjumplevel[0]"), out);
        assertTrue(out.contains("entrymaterialattr[0] = 10040\n  entryisjumplevel[0] = false"), out);
        assertTrue(out.contains("entrytype[0] = B\n  locked entrymaterialattr[0]"), out);
        assertTrue(out.contains("entrymaterial[0] = null"), out);
    }

    @Test
    void bom8StepQuantityRefusedOnPhantomAndJumpLevelRows() {
        // Step quantity type C is refused on row 1, the phantom row, and on row 0 after it becomes
        // jump level; each print after a refusal must still show A.
        String out = run("open pdm_mftbom 1001", "set entryqtytype C 1", "row entry 1", "print entryqtytype", "row entry 0", "set entryisjumplevel true 0",
                "set entryqtytype C 0", "print entryqtytype");
        assertTrue(out.contains("tip: 第2行组件[物料属性]为[虚拟]，[用量类型]不能为[阶梯]。"), out);
        assertTrue(out.contains("tip: 第1行组件为跳层件，[用量类型]不能为[阶梯]。"), out);
        assertTrue(out.contains("> print entryqtytype\nentryqtytype = A\n> row entry 0"), out);
        // endsWith requires the transcript to end right after the last printed value, with no
        // trailing newline.
        assertTrue(out.endsWith("> print entryqtytype\nentryqtytype = A"), out);
    }

    @Test
    void bom9ControlPageMirrorsRowAndWritesBack() {
        // The control page mirrors focused row 0: seq prints 1, and edits to _ctrl fields are
        // written back to row index 0; jump level is refused while quantity type is C and the
        // control reverts to false.
        String out = run("open pdm_mftbom 1001", "row entry 0", "tab tab_entry tabpage_entrycontrol", "print entryseq_ctrl",
                "set entryisstockalloc_ctrl true", "set entryoutorg_ctrl 100", "set entryqtytype_ctrl C", "set entryisjumplevel_ctrl true",
                "set entryownertype_ctrl bd_supplier");
        assertTrue(out.contains("entryseq_ctrl = 1"), out);
        assertTrue(out.contains("shown entryoutorg_ctrl"), out);
        assertTrue(out.contains("entryoutorg[0] = M1"), out);
        assertTrue(out.contains("entryqtytype[0] = C"), out);
        assertTrue(out.contains("tip: 选中行组件[用量类型]为[阶梯用量]，不能设置为跳层。\n  entryisjumplevel_ctrl = false"), out);
        assertTrue(out.contains("enabled entryowner_ctrl"), out);
        assertTrue(out.contains("entryissuemode[0] = 11040"), out);
    }

    @Test
    void bom9PhantomRowHasNoSetupPage() {
        // Row 1 is the phantom row, so opening the setup tab gives a tip and hides the setup
        // panel.
        String out = run("open pdm_mftbom 1001", "row entry 1", "tab tab_entry tabpage_setupentry");
        assertTrue(out.contains("tip: 第2行组件的[物料属性]是[虚拟件]，不能设置安装位置。\n  hidden flex_setupentry"), out);
    }

    @Test
    void bom10OperationPickerListsAuditedRouteAndFillsRow() {
        // bom/route.json supplies the route; the picker must list operation 010 but not 030, and
        // the returned sequence and number land on row 1.
        String out = run("data bom/route.json", "open pdm_mftbom 1001", "row entry 1", "tab tab_entry tabpage_entrycontrol",
                "click entryoperationnumber_ctrl", "return {\"processseq\":\"1\",\"number\":\"020\"}");
        assertTrue(out.contains("show form pdm_dataselect_operationw"), out);
        assertTrue(out.contains("\"operationno\":\"010\""), out);
        assertFalse(out.contains("\"operationno\":\"030\""), out);
        assertTrue(out.contains("entryprocessseq[1] = 1"), out);
        assertTrue(out.contains("entryoperationnumber[1] = 020"), out);
    }

    @Test
    void bom10WithoutProductCodeNoPicker() {
        // A new bill with no product code must tip instead of opening any form.
        String out = run("open pdm_mftbom", "addrow entry", "tab tab_entry tabpage_entrycontrol", "click entryoperationnumber_ctrl");
        assertTrue(out.contains("tip: 请先设置BOM的[产品编码]"), out);
        assertFalse(out.contains("show form"), out);
    }

    @Test
    void bom11QueryDateFiltersRowsAndUnauditShowsAll() {
        // After audit, a query date filters rows; clearing the date is refused with a tip and the
        // date stays; unaudit shows every row again.
        String out = run("open pdm_mftbom 1001", "op audit", "set querycondition B", "set querydate 2026-06-01", "print entry entry",
                "set querydate null", "op unaudit", "print entry entry");
        assertTrue(out.contains("row entry{id=1101"), out);
        // Only the text between setting the date and clearing it is checked, so row 1102 may
        // reappear afterwards.
        String filtered = out.substring(out.indexOf("querydate 2026-06-01"), out.indexOf("set querydate null"));
        assertFalse(filtered.contains("row entry{id=1102"), filtered);
        assertTrue(out.contains("tip: 查询时间不能为空。\n  querydate = 2026-06-01"), out);
        assertTrue(out.substring(out.indexOf("op unaudit")).contains("row entry{id=1102"), out);
    }

    @Test
    void bom12SaveReturnsToComponentsTab() {
        // Saving from the control tab must switch back to the components tab, and the following
        // close must not ask anything.
        String out = run("open pdm_mftbom 1001", "tab tab_entry tabpage_entrycontrol", "op nextentry", "op save", "close");
        assertTrue(out.contains("operation save: success\n  tab tab_entry tabpage_entry"), out);
        assertFalse(out.contains("confirm"), out);
    }

    @Test
    void bom13CloseAsksOnlyForChangedSavedStatusBills() {
        // Untouched bill 1001 closes silently, a changed row asks before closing, and bill 1002
        // closes silently even after a header change.
        String plain = run("open pdm_mftbom 1001", "close");
        assertFalse(plain.contains("confirm"), plain);
        String changed = run("open pdm_mftbom 1001", "set entryscraprate 0.1 0", "close");
        assertTrue(changed.contains("confirm: 检测到您有更改内容"), changed);
        String audited = run("open pdm_mftbom 1002", "set yieldrate 0.5", "close");
        assertFalse(audited.contains("confirm"), audited);
    }

    @Test
    void bom14LinksOpenChangeBillOrChildBom() {
        // Row 2's change-bill link opens pdm_eco and row 0 reports an empty number; row 2's
        // child-BOM link opens a bill and row 0 reports no child BOM.
        String out = run("open pdm_mftbom 1001", "hyperlink entryecnno 2", "close", "hyperlink entryecnno 0", "hyperlink hasbom 2", "close",
                "hyperlink hasbom 0");
        assertTrue(out.contains("show form pdm_eco"), out);
        assertTrue(out.contains("error: 组件分录第1行，工程变更单编码为空。"), out);
        assertTrue(out.contains("show form pdm_mftbom"), out);
        assertTrue(out.contains("error: 组件不存在子BOM。"), out);
    }

    @Test
    void bom15SuperBomTabsWriteBackAndNarrowRules() {
        // Option control on the match tab writes back to row 0, the rule lookup excludes no ids,
        // and the type change (answered No) still shows the feature material tab.
        String out = run("open pdm_mftbom 1001", "tab tab_entry tabpage_matchctlentry", "set opt_optctl true", "tab tab_entry tabpage_chararule",
                "f7 chararuleno", "set type 12", "answer No");
        assertTrue(out.contains("opt_optctl = true\n  opt[0] = true"), out);
        assertTrue(out.contains("f7 chararuleno filter [id not in ()]"), out);
        assertTrue(out.contains("shown featuremattab"), out);
    }

    @Test
    void bom15FeatureMaterialsAndWorkstationsOfFocusedRow() {
        // Feature materials of focused row 2 print nothing before their tab opens and C1 and C3
        // after it; the workstation lookup is filtered by work center 901.
        String out = run("open pdm_mftbom 1001", "row entry 2", "print entry featurematentry featurematerial", "tab tab_entry featuremattab",
                "print entry featurematentry featurematerial", "tab tab_entry workstationtab", "print entry workstationentry workstation",
                "f7 workstation 0");
        assertTrue(out.contains("featurematerial\n> tab tab_entry featuremattab\n> print entry featurematentry featurematerial\n"
                + "row featurematerial=C1\nrow featurematerial=C3\n> tab tab_entry workstationtab\n"), out);
        assertTrue(out.contains("row workstation=WS1\n> f7 workstation 0\nf7 workstation filter [workcenter = 901]: [WS1]"), out);
    }

    @Test
    void bom16CoProductAndNewRowInputRules() {
        // Co-product material 304 must give code C3, and the new component row 3 has attribute and
        // jump level locked.
        String out = run("open pdm_mftbom 1001", "addrow copentry", "set copentrytype A 0", "set copentrymaterial 304 0", "addrow entry");
        assertTrue(out.contains("copentrymaterialid[0] = C3"), out);
        assertTrue(out.contains("locked entrymaterialattr[3]\n  locked entryisjumplevel[3]"), out);
    }

    @Test
    void bom17TreeBomIsLockedAndReleased() {
        // A bill opened from a tree node takes a modify lock on its node id and releases it on
        // close; a new bill from a node takes no lock but still receives material 304.
        String out = run("open pdm_mftbom 1002 {\"nowNodeParentId\":\"1001\",\"isMainProduct\":\"true\",\"allNodeId\":10000000002}", "close");
        assertTrue(out.contains("lock pdm_mftbom 10000000002 modify\n"), out);
        assertTrue(out.contains("unlock pdm_mftbom 10000000002 modify\n"), out);
        String fresh = run("data bom/tree.json", TREE_NEW);
        assertFalse(fresh.contains("  lock "), fresh);
        assertTrue(fresh.contains("material = 304"), fresh);
    }

    @Test
    void bom17TreeBomLockedByAnotherUserOpensForViewAndKeepsTheLock() {
        String tree = "open pdm_mftbom 1002 {\"nowNodeParentId\":\"1001\",\"isMainProduct\":\"true\",\"allNodeId\":10000000002}";
        // User 2 opening the node user 1 already holds gets a tip and view status, and no unlock
        // is printed because the lock stays with user 1.
        String out = run(tree, "user 2 org 100", tree, "close");
        assertTrue(out.contains("already locked\ntip: 数据已被锁定\n  status VIEW\n"), out);
        assertFalse(out.contains("unlock"), out);
    }

    @Test
    void bom4TypeWithVersioningMakesComponentVersionRequired() {
        // Only the last required and optional lines are compared; lastIndexOf gives -1 when
        // "optional entryversion" never appears, which also passes.
        String out = run("open pdm_mftbom 1001", "set type 12", "answer No", "set type 12");
        assertTrue(out.lastIndexOf("required entryversion") > out.lastIndexOf("optional entryversion"), out);
    }
}
