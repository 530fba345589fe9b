/*
 * Limits the main organization field's F7 selection on a bill form to organizations found in
 * org-structure rows that match four conditions. Each time the F7 opens, the listener loads those
 * rows and collects their org_id values into a set. It then adds an id-in filter to the selection
 * event.
 */
package kd.pmc.formplugin;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrgEditPlugin extends AbstractBillPlugIn {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BillEntityType billEntityType = (BillEntityType) getModel().getDataEntityType();
        String mainOrg = billEntityType.getMainOrg();
        // Bill types that name no main organization field get no listener.
        if(StringUtils.isNotEmpty(mainOrg)){
            BasedataEdit control = getControl(mainOrg);
            // The query runs inside the listener, so it is repeated every time the F7 opens rather
            // than once at registration.
            control.addBeforeF7SelectListener(beforeF7SelectEvent -> {
                QFilter[] qFilters = new QFilter[4];
                qFilters[0] = new QFilter("org.enable", "=", Boolean.TRUE);
                // 必须是控制单元
                qFilters[1] = new QFilter("isctrlunit", "=", Boolean.TRUE);
                // 未冻结
                qFilters[2] = new QFilter("isfreeze", "=", Boolean.FALSE);
                // 使用项目管理方案的
                qFilters[3] = new QFilter("view.number", "=", "ProjectManageSchemeDefault");

                Map<Object, DynamicObject> dbStructure = BusinessDataServiceHelper.loadFromCache(
                        "bos_org_structure",
                        "org",
                        qFilters);
                // When no structure rows match, no custom filter is added, so the F7 keeps its
                // default range instead of showing nothing.
                if(!dbStructure.isEmpty()){
                    // The set drops duplicate org ids when several structure rows point to the
                    // same organization.
                    Set<Object> ids = new HashSet<>(dbStructure.size());
                    for (Map.Entry<Object, DynamicObject> entry : dbStructure.entrySet()) {
                        ids.add(entry.getValue().get("org_id"));
                    }
                    beforeF7SelectEvent.addCustomQFilter(new QFilter("id","in",ids));
                }
            });
        }
    }
}
