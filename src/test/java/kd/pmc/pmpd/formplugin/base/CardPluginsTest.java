/*
 * Exercises the dashboard card plugins: the query card, the query-design list, and the project
 * monitor card, whose menu configuration is kept per user and falls back to a system one. Most
 * tests go through onBoard. It sets user 1 in org 100, loads card/cards.json and opens the card
 * inside the dynamic board before the test's own lines run. The assertions match exact transcript
 * fragments, including newlines and the indented field changes, so any change to the printed order
 * breaks them.
 */
package kd.pmc.pmpd.formplugin.base;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Runner;

class CardPluginsTest {
    /**
     * Reply fed to the menu picker after btladd: three menu rows, each with an id, an app and a
     * launch type. The card5 tests check which of them end up stored, and in what order.
     */
    private static final String ADD = "return [{\"cache_sel_menuId\":\"0tpl01\",\"cache_sel_appId\":\"pmts\",\"launchType\":\"1\"},"
            + "{\"cache_sel_menuId\":\"0STD01\",\"cache_sel_appId\":\"pmts\",\"launchType\":\"1\"},"
            + "{\"cache_sel_menuId\":\"0NONE1\",\"cache_sel_appId\":\"pmts\",\"launchType\":\"1\"}]";

    /** The user's records, a dashboard board and a card opened in it, then the lines. */
    private static String onBoard(String card, String... lines) {
        // The board is opened before the card so the card can be placed in fmm_dynamicboard_card.
        // A new ArrayList is built because the list from Arrays.asList is fixed-size, and addAll
        // on it would throw.
        List<String> all = new ArrayList<>(Arrays.asList("user 1 org 100", "data card/cards.json", "open fmm_dynamicboard_card",
                "open " + card + " in fmm_dynamicboard_card"));
        all.addAll(Arrays.asList(lines));
        return Runner.run(all);
    }

    @Test
    void card1QueryLabelOpensTheFilteredListAsABoardTab() {
        // Each label click opens the filter form for its entity, and the returned text is the
        // filter JSON that the list then applies.
        String out = onBoard("fmm_quercard", "click lblstdtask",
                "return text {\"filterRow\":[{\"fieldName\":\"biztype\",\"compareType\":\"=\",\"value\":[\"C\"]}]}", "close",
                "click lbltpl", "return text {\"filterRow\":[{\"fieldName\":\"number\",\"compareType\":\"like\",\"value\":[\"MT%\"]}]}");
        assertTrue(out.contains("show form fmm_query_filter {\"entity\":\"fmm_standardtask\"}"), out);
        assertTrue(out.contains("form action inittab to fmm_dynamicboard_card\nshow form bos_listf7 fmm_standardtask {\"publish\":\"1\",\"refresh\":\"1\",\"entity\":\"fmm_standardtask\"}"
                + " filter [biztype = 'C']\nscheme filters: []\n  hidden filtercontainerap\nlist fmm_standardtask: [T01]"), out);
        // Unlike the standard-task list, the milestone-template list also hides its toolbar.
        assertTrue(out.contains("filter [number like 'MT%']\nscheme filters: []\n  hidden filtercontainerap\n  hidden toolbarap\nlist pmpd_milestonetpl: [MT01]"), out);
    }

    @Test
    void card2SettingOpensTheEntityPicker() {
        assertTrue(onBoard("fmm_quercard", "click setting").contains("show form fmm_entityselect"));
    }

    @Test
    void card3QueryDesignListReloadsAfterPublish() {
        // Publishing the two selected rows must reload the list and store ispublish=true, with
        // user 1 recorded as creator.
        String out = Runner.run("data card/cards.json", "list fmm_querydesign", "select 2", "op publish", "print store fmm_querydesign");
        assertTrue(out.contains("operation publish: success\nlist fmm_querydesign: [fmm_standardtask, pmpd_milestonetpl]"), out);
        assertTrue(out.contains("number=pmpd_milestonetpl, creator=bos_user{id=1, number=zhang, name=张三}, ispublish=true"), out);
    }

    @Test
    void card4MonitorLoadsTheUsersConfigElseTheSystems() {
        // User 1 owns a configuration, so it is loaded even after sysconf.json adds the system
        // one. Only the text after the last print is checked, so earlier output cannot satisfy the
        // assertions.
        String user = onBoard("fmm_promonit", "close", "data card/sysconf.json", "open fmm_promonit in fmm_dynamicboard_card", "print entry menus");
        String shown = user.substring(user.lastIndexOf("> print"));
        assertTrue(shown.contains("menuname=标准任务, appid=pmts, publish=1, menuid=0STD01") && shown.contains("menuname=项目进度分析"), user);
        assertFalse(shown.contains("0TPL01"), user);
        // User 5 has no configuration of its own, so the system one is shown. 0GONE1 and 0STD01
        // must not appear among its printed menus.
        String sys = onBoard("fmm_promonit", "close", "data card/sysconf.json", "user 5 org 100", "open fmm_promonit in fmm_dynamicboard_card", "print entry menus");
        assertTrue(sys.contains("seq=1, menuname=里程碑模板, appid=pmts, publish=1, menuid=0TPL01"), sys);
        assertFalse(sys.substring(sys.lastIndexOf("> print")).contains("0GONE1") || sys.substring(sys.lastIndexOf("> print")).contains("0STD01"), sys);
    }

    @Test
    void card5AddedMenusAreSaved() {
        String out = onBoard("fmm_promonit", "click btladd", ADD, "print store fmm_promonit_menuconf");
        // The picker gets the menus already in the configuration as a JSON map from menu id to app
        // id. The map is escaped twice because it travels inside a string parameter.
        assertTrue(out.contains("show form fmm_selectmenus {\"menuMap\":\"{\\\"QING01\\\":\\\"pmts\\\",\\\"0STD01\\\":\\\"pmts\\\"}\"}"), out);
        assertTrue(out.contains("saved fmm_promonit_menuconf 1"), out);
        String stored = out.substring(out.indexOf("stored"));
        // Existing rows keep seq 1 and 2, and the first picked menu is appended as seq 3 with an
        // empty publish value.
        assertTrue(stored.contains("seq=1, appid=pmts, publish=1, menuid=0STD01") && stored.contains("seq=2, appid=pmts, publish=0, menuid=QING01")
                && stored.contains("seq=3, appid=pmts, publish=, menuid=0tpl01, launchtype=1}]"), out);
    }

    @Test
    void card5TheFirstSaveMakesTheUsersOwnConfig() {
        // User 9 has no configuration of its own, so the map sent to the picker is empty. Saving
        // then creates a record owned by user 9 with sysconf=false.
        String out = Runner.run("user 9 org 100", "data card/cards.json", "open fmm_dynamicboard_card", "open fmm_promonit in fmm_dynamicboard_card",
                "click btladd", ADD, "print store fmm_promonit_menuconf");
        assertTrue(out.contains("show form fmm_selectmenus {\"menuMap\":\"{}\"}"), out);
        String stored = out.substring(out.indexOf("stored fmm_promonit_menuconf{id=1000008"));
        assertTrue(stored.contains("creator=bos_user{id=9, number=admin, name=管理员}, sysconf=false")
                && stored.contains("menuid=0tpl01, launchtype=1}, menus{") && stored.contains("menuid=0STD01, launchtype=1}]"), out);
    }

    @Test
    void card6PublishUnpublishAndDeleteRowsAreSaved() {
        // The first publish has no row selected and only shows a tip. After that, row 1 is
        // published, row 0 is unpublished and the selected row is deleted, and each change is
        // saved at once.
        String out = onBoard("fmm_promonit", "click btlpublish", "row menus 1", "click btlpublish", "row menus 0", "click btlunpublish",
                "op deleteentry", "print store fmm_promonit_menuconf");
        assertTrue(out.contains("> click btlpublish\ntip: 请选择要执行的数据。\n>"), out);
        assertTrue(out.contains("  publish[1] = 1\nsaved fmm_promonit_menuconf 1"), out);
        assertTrue(out.contains("  publish[0] = 0\nsaved fmm_promonit_menuconf 1"), out);
        // Once row 0 is deleted only QING01 remains, renumbered to seq 1.
        assertTrue(out.contains("seq=1, appid=pmts, publish=1, menuid=QING01, launchtype=1}]}"), out);
    }

    @Test
    void card7MenusOpenAsBoardTabsOrInTheirApp() {
        // Unpublished row 1 opens in its own app, while published row 0 opens as a board tab.
        // After row 1 is published, it too opens as a tab.
        String out = onBoard("fmm_promonit", "hyperlink menuname 1", "return", "hyperlink menuname 0", "close",
                "row menus 1", "click btlpublish", "hyperlink menuname 1");
        assertTrue(out.contains("> hyperlink menuname 1\nopen app pmts menu QING01 项目进度分析\nshow form qing_analysis\n"), out);
        assertTrue(out.contains("> hyperlink menuname 0\nform action inittab to fmm_dynamicboard_card\nshow form fmm_standardtask {\"biztype\":\"C\",\"publish\":\"1\"}"), out);
        // Under the system configuration, a published list menu opens the milestone-template
        // bos_list in a board tab.
        String list = onBoard("fmm_promonit", "close", "data card/sysconf.json", "user 5 org 100", "open fmm_promonit in fmm_dynamicboard_card", "hyperlink menuname 0");
        assertTrue(list.contains("form action inittab to fmm_dynamicboard_card\nshow form bos_list pmpd_milestonetpl {\"publish\":\"1\"} filter []"
                + "\nscheme filters: []\nlist pmpd_milestonetpl: [MT01]"), list);
        assertTrue(out.contains("> hyperlink menuname 1\nform action inittab to fmm_dynamicboard_card\nshow form qing_analysis {\"publish\":\"1\"}"), out);
    }
}
