/*
 * Drives the organisation plugins through Runner scripts and checks the printed transcript. It
 * covers the creating-org F7 on the project bill and list, and the refusal of New when the user
 * has no org. Loading orgs.json, or leaving it out, is what switches each test between the case
 * with an organisation and the empty case.
 */
package kd.pmc.formplugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.Runner;

class OrgPluginsTest {
    @Test
    void org1MainOrgF7OffersOnlyEnabledUnfrozenProjectControlUnits() {
        String out = Runner.run("data orgs.json", "open pmpd_project", "f7 createorg");
        assertTrue(out.contains("f7 createorg filter [id in (100)]: [HD]"), out);
    }

    @Test
    void org1WithoutProjectControlUnitsTheF7IsLeftOpen() {
        // Without orgs.json no organisation qualifies, so the filter stays empty and the F7 lists
        // nothing.
        String out = Runner.run("open pmpd_project", "f7 createorg");
        assertTrue(out.contains("f7 createorg filter []: []"), out);
    }

    @Test
    void org2ListOrgFilterIsSingleRequiredAndLeavesTheScheme() {
        // On the list the org filter must be single-select and required, and it must be kept out
        // of the scheme filters, which keep only number and name.
        String out = Runner.run("data orgs.json", "list pmpd_project", "f7 createorg.id");
        assertTrue(out.contains("filter createorg.id (创建组织) single required: [华东工厂]"), out);
        assertTrue(out.contains("scheme filters: [number, name]"), out);
        assertTrue(out.contains("f7 createorg.id filter [id in (100)]: [HD]"), out);
    }

    @Test
    void org3NewIsRefusedWhenTheUserHasNoOrg() {
        String out = Runner.run("list pmpd_project", "item tblnew");
        assertTrue(out.contains("error: 创建组织为空不能执行新增操作。"), out);
        assertFalse(out.contains("show form"), out);
        // The same steps with orgs.json loaded reach the bill form, which shows the refusal comes
        // from the missing org data.
        String allowed = Runner.run("data orgs.json", "list pmpd_project", "item tblnew");
        assertTrue(allowed.contains("show form pmpd_project"), allowed);
    }
}
