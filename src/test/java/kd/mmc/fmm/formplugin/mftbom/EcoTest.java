/*
 * Drives ECN change sessions on a BOM snapshot, and BOM imports, through Runner against
 * eco/bom.json, and checks the transcript. The checks cover header and row filling, field locks,
 * change-button visibility, before-and-after row pairs, deletion, propagation of field changes,
 * tree column control and import validation. Most tests go through ecn, which seeds the cache so
 * the change child opens on the ECN's row 0. Assertions match exact substrings, indents and
 * newlines.
 */
package kd.mmc.fmm.formplugin.mftbom;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Runner;

class EcoTest {
    /** The ECN bill 8001 with the BOM change snapshot 9001 in its cache opens the change child on its row 0. */
    private static String eco(String... lines) {
        // Uses the child-opening command itself as the parent step, so every line passed in runs
        // inside the opened child.
        return ecn("child pdm_ecobom", lines);
    }

    /** As above, with a step on the ECN bill before the child opens. */
    private static String ecn(String parentStep, String... lines) {
        // The cache entries link the ECN's selection key to eb1 and eb1 to snapshot 9001 at row 0,
        // and parentStep runs after them, before the given lines.
        List<String> script = new ArrayList<>(Arrays.asList("data eco/bom.json", "open pdm_ecn 8001",
                "cache mmc_pdm_selectbomid eb1", "cache eb1 pdm_ecobom 9001", "cache lastindex 0", parentStep));
        script.addAll(Arrays.asList(lines));
        // The trailing newline lets assertions that end with a newline match the transcript's last
        // line.
        return Runner.run(script) + "\n";
    }

    /**
     * Clicks the new-edit item on the entry toolbar, and the next "return rows" line answers the
     * picker it opens.
     */
    private static final String CHANGE = "item acptbi_entry_newedit acptb_entry";

    /**
     * The snapshot fills number BOM1 and type T1, plus an added row 9101 in mode A and an existing
     * row 73 in mode E. Only row 1's configured code is locked.
     */
    @Test
    void eco1SnapshotFillsHeaderAndRows() {
        String out = eco("print number", "print type", "print entry entry entrymode entrybomentryid");
        assertTrue(out.contains("number = BOM1\n"), out);
        assertTrue(out.contains("type = T1\n"), out);
        assertTrue(out.contains("row entrymode=A entrybomentryid=9101\nrow entrymode=E entrybomentryid=73\n"), out);
        assertTrue(out.contains("locked entryconfiguredcode[1]"), out);
        assertFalse(out.contains("locked entryconfiguredcode[0]"), out);
    }

    /**
     * Binding alone shows both change buttons, hides yield rate, group and feature type, locks the
     * configured code and sets product number 1.
     */
    @Test
    void eco2BindShowsChangeButtonsAndProductNo() {
        String out = eco();
        assertTrue(out.contains("locked configuredcode\n  hidden yieldrate\n  hidden group\n  shown acptbi_entry_newedit\n  shown acptbi_entry_newdisable\n  productno = 1\n"), out);
        assertTrue(out.contains("hidden featuretype"), out);
    }

    /**
     * With version control D and snapshot 9002 set on the ECN row, the child hides the change
     * buttons, enables the new button, and takes ORG1, yield rate 1 and material M2 from the
     * parent, with yield rate shown.
     */
    @Test
    void eco2NewBomRowTakesTypeOrgAndYieldFromTheParent() {
        String out = ecn("set entryversioncontrol D 0", "set ecobomid eb2 0", "cache eb2 pdm_ecobom 9002", "child pdm_ecobom", "print createorg");
        assertTrue(out.contains("hidden acptbi_entry_newedit\n  hidden acptbi_entry_newdisable\n  enabled acptbi_entry_new_fmm"), out);
        assertTrue(out.contains("createorg = ORG1\n"), out);
        assertTrue(out.contains("  yieldrate = 1\n  materialid = M2\n"), out);
        assertFalse(out.contains("hidden yieldrate"), out);
    }

    /**
     * Row 0 keeps the act time editable. Row 1 allows the reference key and reference number but
     * locks the group number, and row 0's reference key stays disabled.
     */
    @Test
    void eco3RowLocksFollowEcoTypeAndMode() {
        String out = eco();
        assertTrue(out.contains("enabled acttime[0]"), out);
        assertTrue(out.contains("enabled refkey[1]"), out);
        assertTrue(out.contains("enabled entryrefno[1]"), out);
        assertTrue(out.contains("locked entrygroupno[1]"), out);
        assertFalse(out.contains("enabled refkey[0]"), out);
    }

    /**
     * The new row, index 2, and the header's valid date both take the parent's effective date.
     */
    @Test
    void eco4NewRowGetsTheParentsEffectiveDate() {
        String out = eco("op newentry", "print acttime", "print entryvaliddate");
        assertTrue(out.contains("acttime[2] = 2026-03-01"), out);
        assertTrue(out.contains("entryvaliddate = 2026-03-01\n"), out);
    }

    /**
     * Comparing positions against the command marker separates the tab switch's output (row 0 in
     * mode A, editable) from the next-entry output (mode E, locked).
     */
    @Test
    void eco5TabAndNextEntryCopyModeAndLockReadOnlyRows() {
        String out = eco("row entry 0", "tab tab_entry tabpage_qtyentry", "op nextentry");
        int next = out.indexOf("> op nextentry");
        assertTrue(out.indexOf("entrymode_qty = A") < next && out.indexOf("enabled qtyentry") < next, out);
        assertTrue(out.indexOf("entrymode_qty = E") > next && out.indexOf("locked qtyentry") > next, out);
    }

    /**
     * Switching to the main tab writes no mode field.
     */
    @Test
    void eco5OtherTabsLeaveTheModeAlone() {
        String out = eco("tab tab_entry tabpage_main");
        assertFalse(out.contains("entrymode_ec ="), out);
    }

    /**
     * The first picker excludes rows already present (73, 9101), and the second also excludes 71.
     * Choosing 71 adds a B/C pair in which the C row's valid date is the act time. Disabling 72
     * adds one E row. The B row is locked and the C row stays editable.
     */
    @Test
    void eco6ChangeAddsPairsAndDisableOneRow() {
        String out = eco(CHANGE, "return rows 71", "item acptbi_entry_newdisable acptb_entry", "return rows 72",
                "print entry entry entrymode entrybomentryid entryvaliddate acttime");
        assertTrue(out.contains("show form bos_listf7 pdm_mftbomentry filter [bomid = 7001, id not in (73,9101), entryinvaliddate >= "), out);
        assertTrue(out.contains("filter [bomid = 7001, id not in (71,73,9101)"), out);
        assertTrue(out.contains("row entrymode=B entrybomentryid=71 entryvaliddate=2026-01-01 acttime=2026-03-01\n"
                + "row entrymode=C entrybomentryid=71 entryvaliddate=2026-03-01 acttime=2026-03-01\n"
                + "row entrymode=E entrybomentryid=72 entryvaliddate=2026-01-01 acttime=2026-03-01\n"), out);
        assertTrue(out.contains("locked entryunit[2]") && out.contains("enabled entryunit[3]"), out);
    }

    /**
     * Three picked rows make pairs. Deleting with row 4 selected removes that pair and the
     * substitute rows of its plan, so only the original two rows and the 71 pair remain.
     */
    @Test
    void eco7DeleteTakesThePairAndTheSubstitutesOfItsPlan() {
        String out = eco(CHANGE, "return rows 71 72 74", "row entry 4", "item acptbi_entry_delete_fmm acptb_entry",
                "print entry entry entrymode entrybomentryid");
        assertTrue(out.endsWith("row entrymode=A entrybomentryid=9101\nrow entrymode=E entrybomentryid=73\n"
                + "row entrymode=B entrybomentryid=71\nrow entrymode=C entrybomentryid=71\n"), out);
    }

    /**
     * Deleting with no row selected gives a tip. Row 6 is a substitute, so it is refused with a
     * tip that names it as 1-based row 7, and both 74 rows stay.
     */
    @Test
    void eco7RefusesEmptySelectionAndSubstituteRows() {
        String out = eco(CHANGE, "return rows 71 72 74", "item acptbi_entry_delete_fmm acptb_entry", "row entry 6",
                "item acptbi_entry_delete_fmm acptb_entry", "print entry entry entrybomentryid");
        assertTrue(out.contains("tip: 请选择一行组件。"), out);
        assertTrue(out.contains("tip: 第【7】行是替代件，请通过【替代删除】实施删除。"), out);
        assertTrue(out.contains("row entrybomentryid=74\nrow entrybomentryid=74\n"), out);
    }

    /**
     * Setting fields on after-row 3 copies the reference number to before-row 2. The numerator 0
     * is replaced by 1 on the same row. The act time reaches both rows, but it becomes the valid
     * date only on the C row.
     */
    @Test
    void eco8FieldChangesOnTheAfterRowReachTheBeforeRow() {
        String out = eco(CHANGE, "return rows 71", "set entryrefno R9 3", "set acttime 2026-04-01 3", "set entryqtynumerator 0 3",
                "print entry entry entrymode entryrefno acttime entryvaliddate entryqtynumerator");
        assertTrue(out.contains("entryrefno[3] = R9\n  entryrefno[2] = R9\n"), out);
        assertTrue(out.contains("entryqtynumerator[3] = 0\n  entryqtynumerator[3] = 1\n"), out);
        assertTrue(out.contains("row entrymode=B entryrefno=R9 acttime=2026-04-01 entryvaliddate=2026-01-01 entryqtynumerator=2\n"
                + "row entrymode=C entryrefno=R9 acttime=2026-04-01 entryvaliddate=2026-04-01 entryqtynumerator=1\n"), out);
    }

    /**
     * Changing the material on a new row assigns a fresh entry id, so 9101 no longer appears.
     */
    @Test
    void eco8NewMaterialOnANewRowGetsANewEntryId() {
        String out = eco("set entrymaterial 21 0", "print entry entry entrybomentryid");
        assertTrue(out.contains("entrymaterial[0] = M1\n  entrybomentryid[0] = "), out);
        assertFalse(out.contains("row entrybomentryid=9101"), out);
    }

    /**
     * With no parameter, show-all and OK return every column as true, and the first two visibility
     * rows are locked.
     */
    @Test
    void eco9TreeControlDefaultsShowAllAndOk() {
        String out = Runner.run("open pdm_treebomcontrol", "item btnallshow advcontoolbarap", "click btnok");
        assertTrue(out.contains("locked visible[0]\n  locked visible[1]\n"), out);
        assertTrue(out.contains("closed pdm_treebomcontrol returning {\"masterid.number\":true,\"masterid.name\":true,"
                + "\"masterid.modelnum\":true,\"auxproperty\":true,\"materialattr\":true}"), out);
    }

    /**
     * The column settings arrive as JSON text in the control parameter. After hide-all, the
     * returned map keeps the first two parameter values and turns only materialattr false.
     */
    @Test
    void eco9TreeControlFromTheParameterAndHideAll() {
        String out = Runner.run("open pdm_tree_bomcontrol {\"control\":\"{\\\"masterid.number\\\":true,\\\"masterid.name\\\":false,\\\"materialattr\\\":true}\"}",
                "item btnallhide advcontoolbarap", "click btnok");
        assertTrue(out.contains("fieldkey[2] = 物料属性"), out);
        assertTrue(out.contains("returning {\"masterid.number\":true,\"masterid.name\":false,\"materialattr\":false}"), out);
    }

    /**
     * Imports eco/import.json. The appended newline lets message checks end on the final line.
     */
    private static String importRows() {
        return Runner.run("data eco/bom.json", "import pdm_mftbom eco/import.json") + "\n";
    }

    /**
     * Row 3 repeats the six key fields of another BOM and is cancelled, while row 1 is accepted.
     */
    @Test
    void eco10DuplicateRowIsFlagged() {
        String out = importRows();
        assertTrue(out.contains("import row 3: cancelled [存在“产品编码”、“BOM类型”、“版本号”、“替代号”、“辅助属性”、“配置号”相同的BOM数据，请至少修改一项。"), out);
        assertTrue(out.contains("import row 1: taken"), out);
    }

    /**
     * A row that breaks several rules lists every message inside the same brackets, separated by
     * ", ".
     */
    @Test
    void eco11RowsAreValidated() {
        String out = importRows();
        assertTrue(out.contains("row 3: cancelled [存在“产品编码”、“BOM类型”、“版本号”、“替代号”、“辅助属性”、“配置号”相同的BOM数据，请至少修改一项。, 组件计量单位和组件编码对应物料基本单位不匹配。]"), out);
    }

    /**
     * invalid.json breaks one rule per row. The closing "]\n" makes row i+1 match only when
     * expected[i] is its sole message.
     */
    @Test
    void eco11EachRuleCancelsItsRow() {
        String out = Runner.run("data eco/bom.json", "import pdm_mftbom eco/invalid.json") + "\n";
        String[] expected = {"只能引入“暂存”状态的数据。", "引入数据存在替代号，请填写来源BOM。", "组件类型为空，请填写组件类型。",
            "组件类型为选项类时，特征类不能为空。", "组件生效时间必须小于失效时间。", "组件为跳层件，[用量类型]不能为[阶梯]。",
            "供应方式为客户或者供应商时，领送料方式不能为生产领料。", "阶梯用量批量数据重叠。", "BOM类型不支持安装位置，不能导入安装位置信息。",
            "联副产品分录第1行[失效时间]不能为空。", "不存在已审核的物料[MX]"};
        for (int i = 0; i < expected.length; i++) {
            assertTrue(out.contains("import row " + (i + 1) + ": cancelled [" + expected[i] + "]\n"), out);
        }
    }

    /**
     * A row without an org earlier in gaps.json doesn't stop the duplicate check from catching row
     * 3.
     */
    @Test
    void eco10RowWithoutOrgDoesNotEndTheDuplicateCheck() {
        String out = Runner.run("data eco/bom.json", "import pdm_mftbom eco/gaps.json") + "\n";
        assertTrue(out.contains("import row 3: cancelled [存在“产品编码”、“BOM类型”、“版本号”、“替代号”、“辅助属性”、“配置号”相同的BOM数据，请至少修改一项。]"), out);
    }

    /**
     * In gaps.json, row 4 has a later step without a batch end and is cancelled for that alone.
     */
    @Test
    void eco11LaterStepRowWithoutBatchEndIsReported() {
        String out = Runner.run("data eco/bom.json", "import pdm_mftbom eco/gaps.json") + "\n";
        assertTrue(out.contains("import row 4: cancelled [批量开始/批量结束不能为空。]"), out);
    }

    /**
     * (?s) lets .* span lines, while [^\n]* keeps the match on row 1's own line. The version name
     * must be sent on as number V001 with importprop number, and row 2 has no matching version.
     */
    @Test
    void eco12VersionNameBecomesNumber() {
        String out = importRows();
        assertTrue(out.matches("(?s).*import row 1: taken [^\n]*\"version\":\\{[^}]*\"number\":\"V001\".*"), out);
        assertTrue(out.matches("(?s).*import row 1: taken [^\n]*\"version\":\\{[^}]*\"importprop\":\"number\".*"), out);
        assertTrue(out.contains("import row 2: cancelled [不存在\"产品编码+版本号+版本规则\"对应的版本号。]"), out);
    }
}
