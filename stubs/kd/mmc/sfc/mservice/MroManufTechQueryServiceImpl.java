// Stand-in for the shop-floor app sfc (outside this program): the maintenance order entries (sfc_mromanuftech) of given entry ids.
package kd.mmc.sfc.mservice;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MroManufTechQueryServiceImpl {
    public Map<String, Map<String, Object>> queryMroManufTechData(Map<String, Object> param) {
        Collection<?> entryIds = (Collection<?>) param.get("entryIDSet");
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        String fields = "id,billno,oprentryentity.id as entryid,oprentryentity.oprprocessgroup as processgroup,"
                + "oprentryentity.oprprofessiona as professiona,oprentryentity.workcardname as workcardname,oprentryentity.oprworkhours as workhours";
        for (DynamicObject row : QueryServiceHelper.query("sfc_mromanuftech", fields, new QFilter("oprentryentity.id", "in", entryIds).toArray())) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("headbillno", row.getString("billno"));
            data.put("oprprocessgroupid", row.getLong("processgroup"));
            data.put("oprprofessionaid", row.getLong("professiona"));
            data.put("headbillid", row.getLong("id"));
            data.put("workcardname", row.getString("workcardname"));
            data.put("oprworkhours", row.getBigDecimal("workhours"));
            result.put(row.getString("entryid"), data);
        }
        return result;
    }
}
