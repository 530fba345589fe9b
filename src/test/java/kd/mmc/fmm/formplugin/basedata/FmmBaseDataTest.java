/*
 * Drives form sessions through Runner against the fmm/fmm.json data and checks the printed
 * transcript. The forms covered are work group, manufacturing version, manufacturing supply,
 * outsourcing quota and default org. Each test builds a command script, and run puts the data load
 * first. Assertions look for exact substrings, including two-space indents and newlines, so a
 * change in the transcript's wording or line order breaks them. Test names carry the scenario
 * number they cover, fmm1 to fmm7.
 */
package kd.mmc.fmm.formplugin.basedata;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.Runner;

class FmmBaseDataTest {
    /**
     * Puts the data command first and the caller's lines after it in their given order.
     */
    private static String run(String... lines) {
        String[] all = new String[lines.length + 1];
        all[0] = "data fmm/fmm.json";
        System.arraycopy(lines, 0, all, 1, lines.length);
        return Runner.run(all);
    }

    /**
     * Group type 11 makes industry required. Importing from the tab adds WT1 as the main work
     * type, saved and styled red, and locks row 0's enable flag. Clicking the colour field opens
     * the selector with the current colour, and returning blue updates both the saved value and
     * the row style.
     */
    @Test
    void fmm1WorkGroupImportsMainWorkTypeAndPicksColour() {
        String out = run("open fmm_workgroup", "set grouptype 11", "item importmsg tabap", "click btnok",
                "click bgcolor", "return text #0000ff");
        assertTrue(out.contains("required industry"), out);
        assertTrue(out.contains("show form fmm_dispatchwktp_select {\"selectedData\":\"[]\"}"), out);
        assertTrue(out.contains("  worktype[0] = WT1\n  mainworktp[0] = true\n  bgcolor_save[0] = #ff0000\n"
                + "  style worktpentry[0] bgcolor #ff0000"), out);
        assertTrue(out.contains("locked entryenable[0]"), out);
        assertTrue(out.contains("show form mpdm_color_selector {\"color\":\"#ff0000\"}"), out);
        assertTrue(out.contains("  bgcolor_save[0] = #0000ff\n  style worktpentry[0] bgcolor #0000ff"), out);
    }

    /**
     * Loading record 1001 locks and styles only the main row 0 and leaves row 1 untouched. Group
     * type 12 leaves industry optional.
     */
    @Test
    void fmm1LoadLocksMainRowsAndOtherGroupTypesLeaveIndustryOptional() {
        String out = run("open fmm_workgroup 1001", "set grouptype 12");
        assertTrue(out.contains("locked entryenable[0]\n  style worktpentry[0] bgcolor #ff0000\n"
                + "  style worktpentry[0] fontcolor #ffffff"), out);
        assertFalse(out.contains("entryenable[1]"), out);
        assertFalse(out.contains("required industry"), out);
    }

    /**
     * The list draws swatches per row. A row with its own colour shows it, and the other row falls
     * back to a white background with black text.
     */
    @Test
    void fmm2ListShowsSwatchesWithDefaults() {
        String out = run("list fmm_workgroup");
        assertTrue(out.contains("style billlistap[0] bgcolor #ff0000\n  style billlistap[0] fontcolor #ffffff\n"
                + "  style billlistap[1] bgcolor #ffffff\n  style billlistap[1] fontcolor #000000"), out);
    }

    /**
     * Picking the child row brings in its parent chain, so OK adds WT1, WT2 and WT21 with WT21's
     * parent number set. Nothing of WT3 appears.
     */
    @Test
    void fmm3PickingChildSelectsItsParent() {
        String out = run("open fmm_workgroup", "item importmsg tabap", "row worktptree 2 0", "click btnok");
        assertTrue(out.contains("fworkingtype[2] = WT21\n  fparentnumber[2] = 1"), out);
        assertFalse(out.contains("WT3"), out);
        assertTrue(out.contains("worktype[0] = WT1"), out);
        assertTrue(out.contains("worktype[1] = WT2"), out);
        assertTrue(out.contains("worktype[2] = WT21"), out);
    }

    /**
     * The selector receives the ids already in record 1001. After the parent is cleared, OK leaves
     * only worktype[0]. Cutting the transcript at the command marker checks only the output after
     * that command, and cancelling writes no work-type rows at all.
     */
    @Test
    void fmm3ClearingParentClearsChildrenAndCancelReturnsNothing() {
        String out = run("open fmm_workgroup 1001", "item importmsg tabap", "row worktptree 2 0 1", "row worktptree 0 2",
                "click btnok");
        assertTrue(out.contains("{\"selectedData\":\"[3000000001,3000000002]\"}"), out);
        String afterOk = out.substring(out.indexOf("> click btnok"));
        assertTrue(afterOk.contains("worktype[0] = WT1"), out);
        assertFalse(afterOk.contains("worktype[1]"), out);
        String cancelled = run("open fmm_workgroup 1001", "item importmsg tabap", "click btncancel");
        assertFalse(cancelled.substring(cancelled.indexOf("> click btncancel")).contains("worktype["), cancelled);
    }

    /**
     * Two sequences of single clicks end with different returns: the first returns one id and the
     * second returns an empty string, showing that a cleared parent takes its children with it.
     */
    @Test
    void fmm3SingleClicksKeepTheSelectionSoClearingAParentClearsItsChildren() {
        String child = run("open fmm_workgroup", "item importmsg tabap", "row worktptree 2 0", "row worktptree 3 0 1 2",
                "row worktptree 1 0 3", "row worktptree 0 3", "click btnok");
        assertTrue(child.contains("returning \"3000000001\""), child);
        String childless = run("open fmm_workgroup", "item importmsg tabap", "row worktptree 2 0", "row worktptree 1 2",
                "row worktptree 2", "click btnok");
        assertTrue(childless.contains("returning \"\""), childless);
    }

    /**
     * The warehouse F7 is limited to the creating org plus org 1 and to ids 501 and 503. The
     * location F7 follows the picked warehouse, and the receiving-org F7 offers org 200.
     */
    @Test
    void fmm4WarehouseLocationAndReceivingOrgFilters() {
        String out = run("open mpdm_manuversion", "set createorg 100", "f7 inwarehouse", "pick inwarehouse 501",
                "f7 inwarelocation", "f7 inwarorg");
        assertTrue(out.contains("createorg in (1,100), id in (501,503)]: [WH1, WH3]"), out);
        assertTrue(out.contains("f7 inwarelocation filter [id in (601,602)]: [L1, L2]"), out);
        assertTrue(out.contains("f7 inwarorg filter [id in (200)]: [HDK]"), out);
    }

    /**
     * An accounting org (300) gives receiving org HDK, and a company (102) gives HNK. With no org
     * set, the warehouse F7 shows a tip and is cancelled.
     */
    @Test
    void fmm4ReceivingOrgOfAccountingOrgOrThroughTheCompany() {
        String accounting = run("open mpdm_manuversion", "set createorg 300", "f7 inwarorg");
        assertTrue(accounting.contains("f7 inwarorg filter [id in (200)]: [HDK]"), accounting);
        String company = run("open mpdm_manuversion", "set createorg 102", "f7 inwarorg");
        assertTrue(company.contains("f7 inwarorg filter [id in (201)]: [HNK]"), company);
        String none = run("open mpdm_manuversion", "f7 inwarehouse");
        assertTrue(none.contains("tip: 生产组织为空\nf7 inwarehouse: cancelled"), none);
    }

    /**
     * Setting the orgs to 100 fills the supply org HDK from the default relation, and its F7
     * offers 200 and 201. The warehouse and location F7s follow the chosen org and warehouse.
     * Changing the supply org to 201 clears both the location and the warehouse.
     */
    @Test
    void fmm5SupplyOrgFromDefaultRelationAndDependentsCleared() {
        String out = run("open mpdm_manusupply", "set createorg 100", "set useorg 100", "f7 supstockorgid",
                "f7 supwarehouseid", "pick supwarehouseid 504", "f7 suplocationid", "pick suplocationid 603",
                "set supstockorgid 201");
        assertTrue(out.contains("  supstockorgid = HDK\n  useorg = HD"), out);
        assertTrue(out.contains("f7 supstockorgid filter [id in (200,201)]"), out);
        assertTrue(out.contains("createorg in (1,200), id in (504)]: [WH4]"), out);
        assertTrue(out.contains("f7 suplocationid filter [id in (603)]: [L3]"), out);
        assertTrue(out.contains("supstockorgid = HNK\n  suplocationid = null\n  supwarehouseid = null"), out);
    }

    /**
     * Inventory org 200 fills itself as the supply org and offers only itself. Org 300 has no
     * relation and leaves the field null.
     */
    @Test
    void fmm5InventoryOrgSuppliesItselfAndNoRelationLeavesItEmpty() {
        String inventory = run("open mpdm_manusupply", "set createorg 200", "set useorg 200", "f7 supstockorgid");
        assertTrue(inventory.contains("  supstockorgid = HDK\n  useorg = HDK"), inventory);
        assertTrue(inventory.contains("f7 supstockorgid filter [id in (200)]: [HDK]"), inventory);
        String none = run("open mpdm_manusupply", "set createorg 300", "set useorg 300", "print supstockorgid");
        assertTrue(none.contains("supstockorgid = null"), none);
    }

    /**
     * A new row defaults category QC1, shows and requires procedure, and records admin as the
     * creator. The supplier F7 is refused with a tip until org 400 is set, and after that the
     * filters shown are used.
     */
    @Test
    void fmm6QuotaPickersNeedThePurchaseOrg() {
        String out = run("open fmm_outsourcequota", "addrow entryentity", "f7 supplier 0", "set org 400",
                "f7 supplier 0", "f7 procedure 0");
        assertTrue(out.contains("quotacategory = QC1\n  shown procedure\n  required procedure"), out);
        assertTrue(out.contains("entrycreator[0] = admin"), out);
        assertTrue(out.contains("tip: 请先选择采购组织。\nf7 supplier: cancelled"), out);
        assertTrue(out.contains("f7 supplier filter [purchasehold = false and (bizfunction like '%1%')]: [S1]"), out);
        assertTrue(out.contains("f7 procedure filter [createorg in (1,100)]: [P1, P2]"), out);
    }

    /**
     * An effect date later than the expiry date is refused and cleared. An expiry date earlier
     * than the effect date is refused and reverts to the earlier expiry value.
     */
    @Test
    void fmm6DatesOutOfOrderAreRefused() {
        String out = run("open fmm_outsourcequota", "addrow entryentity", "set expirydate 2026-04-01 0",
                "set effectdate 2026-05-01 0", "set effectdate 2026-03-01 0", "set expirydate 2026-02-01 0");
        assertTrue(out.contains("tip: 生效日期需小于等于失效日期。\n  effectdate[0] = null"), out);
        assertTrue(out.contains("tip: 失效日期需大于等于生效日期。\n  expirydate[0] = 2026-04-01"), out);
    }

    /**
     * Category 702 has no procedure, so the procedure field is hidden, made optional and cleared
     * on the row.
     */
    @Test
    void fmm6CategoryWithoutProcedureHidesAndClearsIt() {
        String out = run("open fmm_outsourcequota", "addrow entryentity", "set procedure 901 0", "set quotacategory 702",
                "print entry entryentity");
        assertTrue(out.contains("hidden procedure\n  optional procedure"), out);
        assertTrue(out.contains("procedure=null"), out);
    }

    /**
     * The warehouse F7 errors until the receiving org is chosen. Choosing that org makes the
     * warehouse required, and the warehouse and location F7s follow it. Clearing the warehouse
     * also clears the location.
     */
    @Test
    void fmm7DefaultOrgWarehouseAndLocation() {
        String out = run("open fmm_defaultorg", "f7 callinwarehouse", "set createorg 100", "f7 callinorg",
                "set callinorg 200", "f7 callinwarehouse", "set callinwarehouse 504", "f7 callinlocation",
                "set callinlocation 603", "set callinwarehouse null");
        assertTrue(out.contains("error: 请先录入“调入库存组织”。\nf7 callinwarehouse: cancelled"), out);
        assertTrue(out.contains("f7 callinorg filter [id in (200,201)]: [HDK, HNK]"), out);
        assertTrue(out.contains("callinorg = HDK\n  required callinwarehouse"), out);
        assertTrue(out.contains("f7 callinwarehouse filter [id in (504)]: [WH4]"), out);
        assertTrue(out.contains("f7 callinlocation filter [id in (603)]: [L3]"), out);
        assertTrue(out.contains("callinwarehouse = null\n  callinlocation = null"), out);
    }

    /**
     * Without a creating org the org F7 is cancelled with a tip. Org 200 has no relations, so the
     * filter printed is empty and the F7 is not narrowed.
     */
    @Test
    void fmm7OrgWithoutRelationsLeavesTheOrgF7Open() {
        String out = run("open fmm_defaultorg", "f7 callinorg", "set createorg 200", "f7 callinorg");
        assertTrue(out.contains("tip: 请先录入调入库存组织\nf7 callinorg: cancelled"), out);
        assertTrue(out.contains("f7 callinorg filter []"), out);
    }
}
