// Stand-in for the shop-floor app sfc (outside this program): the order list embedded in a plan page; its selected entries and its refresh.
package kd.mmc.sfc.mservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;

public class MroManufPmcTechQueryServiceImpl {
    /** The entry ids selected on the order list page, or null when there is no such page. */
    public Set<Long> getSelectedMroManuPMCfTechData(Map<String, Object> param) {
        ListView view = orderList(param);
        if (view == null) {
            return null;
        }
        Set<Long> entryIds = new LinkedHashSet<>();
        for (ListSelectedRow row : view.getSelectedRows()) {
            entryIds.add((Long) row.getEntryPrimaryKeyValue());
        }
        return entryIds;
    }

    /** Requeries the order list page; the client actions that show its rows again, or null when there is no such page. */
    public List<Object> refreshMroManuPMCfTechData(Map<String, Object> param) {
        ListView view = orderList(param);
        if (view == null) {
            return null;
        }
        List<Object> rows = new ArrayList<>();
        for (ListSelectedRow row : view.allRows()) {
            rows.add(row.getEntryPrimaryKeyValue());
        }
        Map<String, Object> action = new LinkedHashMap<>();
        action.put("a", "refreshList");
        action.put("rows", rows);
        List<Object> actions = new ArrayList<>();
        actions.add(action);
        return actions;
    }

    private static ListView orderList(Map<String, Object> param) {
        Object pageId = param.get("pageId");
        Object view = pageId == null ? null : SessionManager.getCurrent().getView(pageId.toString());
        return view instanceof ListView ? (ListView) view : null;
    }
}
