/*
 * Drives the process route edit form with Runner scripts and checks the transcripts for expected
 * fragments. route logs in as user 2 in org 200, loads route/route.json and opens route 1000
 * before the test's commands; tests that need another route or no login call Runner.run directly.
 * Display fields with numeric suffixes are edited and the effect is checked on the stored
 * operation rows, shown as name[index]. assertHas fails on the first missing fragment and reports
 * that fragment above the whole transcript.
 */
package kd.mmc.fmm.formplugin.processroute;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Runner;

/** Route R1 of route/route.json: sequence 1 with operations 10 (own) and 20 (outsourced), sequence 2 with operation 10;
 * R2 stores the operation of sequence 2 first. */
class FMMProcessRountEditPluginTest {
    private static String route(String... lines) {
        List<String> script = new ArrayList<>(List.of("user 2 org 200", "data route/route.json", "open mpdm_processroute 1000"));
        script.addAll(Arrays.asList(lines));
        return Runner.run(script);
    }

    private static void assertHas(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), part + "\n" + out);
        }
    }

    @Test
    void route1F7Filters() {
        // Each lookup must print its filter and hits; the last purchaser lookup runs after the
        // purchase org changes, so its filter moves from group ids to org 200.
        String out = route("f7 bomversion", "f7 resource", "f7 supplier5", "f7 purchaser5", "f7 configcode", "f7 version 0",
                "set purchaseorg5 200", "f7 purchaser5");
        assertHas(out, "f7 bomversion filter [material.masterid = 10, status = 'C', enable = '1']: [BOM1]",
                "f7 resource filter [id not in (40)]: [R2]", "f7 supplier5 filter [bizfunction like '%1%']: [S1]",
                "f7 purchaser5 filter [operatorgrpid.operatorgrouptype = 'CGZ', operatorgrpid in (70)]: [BUYER1]",
                "f7 configcode filter [material = 10]: [CC1]", "(createorg in (200))]: [V1]",
                "f7 purchaser5 filter [operatorgrpid.operatorgrouptype = 'CGZ', operatorgrpid.org = 200]: [BUYER2]");
    }

    @Test
    void route1BomVersionNeedsTheMaterial() {
        // A new route with no material must cancel the BOM version lookup with a tip.
        String out = Runner.run("data route/route.json", "open mpdm_processroute", "f7 bomversion");
        assertHas(out, "tip: 请先录入物料信息!", "f7 bomversion: cancelled");
    }

    @Test
    void route2DisplayEditsReachTheOperationRow() {
        // Display edits on rows 0 and 1 land on the same stored rows, and the unit edit updates
        // head and operation units on both levels.
        String out = route("set operation3 31 0", "set workstation1 50 0", "set storagepoint1 170 1", "set unit 151");
        assertHas(out, "operation[0] = WELD", "ismilestoneprocess[0] = true", "workstation[0] = WS1", "storagepoint[1] = WH1",
                "headunit[0] = KG", "operationunit[0] = KG", "operationunit1 = KG");
        // In route 1010, display row 0 must reach stored row index 1.
        String mixed = Runner.run("user 2 org 200", "data route/route.json", "open mpdm_processroute 1010", "row processentry1 0", "set unit 151");
        assertHas(mixed, "headunit[1] = KG\n  operationunit[1] = KG\n  headunit1 = KG\n  operationunit1 = KG");
        assertHas(route("close"), "> close\nclosed mpdm_processroute");
    }

    @Test
    void route3DuplicateNumberRefusedAndNewRowNumbered() {
        // Duplicate number 20 on row 0 is blanked with a tip, and the new row is numbered 30 on
        // both the display and stored rows.
        String out = route("set operationno3 20 0", "op donothing_addnew");
        assertHas(out, "operationno3[0] = \n", "tip: 当前工序信息工序分录工序号输入重复，请修改。", "operationno3[2] = 30", "operationno[3] = 30");
    }

    @Test
    void route3NewRowSkipsANumberInUse() {
        // After row 0 takes 30, the new row skips to 31 and no tip appears.
        String out = route("set operationno3 30 0", "op donothing_addnew");
        assertHas(out, "operationno[0] = 30", "operationno3[2] = 31");
        assertFalse(out.contains("tip:"), out);
    }

    @Test
    void route4ActivitySequenceTypeAndReference() {
        // An activity clears both formulas, and sequence type B sets reference to 1 and clears the
        // output.
        String out = route("set activity 161 0", "set output X 0", "set processseqtype B 0");
        assertHas(out, "standardformula[0] = \n", "standardformula1[0] = \n", "reference[0] = 1\n  output[0] = ");
    }

    @Test
    void route5OutsourcingPricesAndDefaultPurchaseOrg() {
        // Outsourced row 1 takes purchase org CG, rate and currency; price7 must appear as 8.85
        // and, after the currency is set, as 8.8496.
        String out = route("row processentry1 1", "tab tabap outsourcingpage", "set taxrate5 90", "set taxprice5 113",
                "set taxprice6 113", "set taxprice7 10", "set currencyfield5 95");
        assertHas(out, "purchaseorg5 = CG", "purchaseorg[1] = CG", "taxrate[1] = VAT13", "taxpricea[1] = 113",
                "price6 = 100", "pricea[1] = 100", "price7 = 8.85", "priceb[1] = 8.85", "currencyfield[1] = CNY", "price7 = 8.8496");
    }

    @Test
    void route5OwnMachiningGetsNoPurchaseOrgAndNoPriceWithoutRate() {
        // Row 0 is own machining, so no purchase org is defaulted and no price is computed without
        // a tax rate.
        String out = route("tab tabap outsourcingpage", "set taxprice6 113");
        assertFalse(out.contains("purchaseorg5 ="), out);
        assertFalse(out.contains(" price6 ="), out);
    }

    @Test
    void route6PurchaseStrategyAndOrgRules() {
        // Setting a purchaser fills its group and clears the supplier; strategy and org changes
        // set or clear check type, workstation, group and purchaser on row 0.
        String out = route("set purchaser5 80", "set supplier5 60", "set purchaseorg5 300", "set oprctrlstrategy3 131 0",
                "set oprctrlstrategy3 130 0", "set workstation1 50 0", "set productionorg3 300 0", "set machiningtype3 1002 0",
                "set machiningtype3 1001 0");
        assertHas(out, "purchasegroup5 = PG1", "supplier5 = null", "checktype3[0] = 1010", "locked firstcheck3[0]",
                "checktype3[0] = 1013", "enabled ismilestoneprocess1[0]", "oprctrlstrategy[0] = null", "workstation[0] = null",
                "purchasegroup[0] = null", "purchaser[0] = null");
    }

    @Test
    void route7ConfigRuleTabFollowsTheOperation() {
        // The config rule page follows the current operation, 10 then 20; the second rule lookup
        // excludes rule 120 already used.
        String out = route("tab tabap configrulepage", "op nextentry", "addrow confruleentryentity", "set configruleid 120 0",
                "addrow confruleentryentity", "f7 configruleid 1", "delrow confruleentryentity 1", "print entry processentry1", "delrow confruleentryentity 0", "print entry processentry1", "row entryentity 1");
        assertHas(out, "operationno6 = 10", "operationno6 = 20", "row10 = 1", "parent6 = 2", "f7 configruleid filter [id not in (120)]: [RULE2]");
        // The operation's rule flag must appear after RULE1 is set and before row 0's rule is
        // deleted, and must be gone after that delete.
        int set = out.indexOf("configruleid[0] = RULE1");
        assertTrue(out.indexOf("isconfigrule1=true", set) > 0 && out.indexOf("isconfigrule1=true", set) < out.indexOf("delrow confruleentryentity 0"), out);
        assertFalse(out.substring(out.indexOf("delrow confruleentryentity 0")).contains("isconfigrule1=true"), out);
    }

    @Test
    void route7NoOperationsClearsThePage() {
        // With no operations the config rule page gives a tip.
        String out = Runner.run("data route/route.json", "open mpdm_processroute", "tab tabap configrulepage");
        assertHas(out, "tip: 请先录入工序信息！");
    }
}
