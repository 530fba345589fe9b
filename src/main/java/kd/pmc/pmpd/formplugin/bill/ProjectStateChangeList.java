/*
 * Reloads the bill list after any of five state-change operations, so the rows show the new state;
 * other operations leave the list as it is.
 */
package kd.pmc.pmpd.formplugin.bill;

import java.util.HashSet;
import java.util.Set;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;

public class ProjectStateChangeList extends AbstractListPlugin {


    /**
     * The set is static, filled once and shared by all instances.
     */
    private static Set<String> operate = new HashSet<String>(8);

    static {
        operate.add("pass_s");
        operate.add("ongoing_s");
        operate.add("failed_s");
        operate.add("financialclosure_s");
        operate.add("businessclosure_s");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        FormOperate op = (FormOperate) e.getSource();
        // A null source gives an empty key, which is not in the set, so no refresh happens.
        String key = op != null ? op.getOperateKey():"";
        if(operate.contains(key)) {
            BillList bl =  this.getControl("billlistap");
            bl.refreshData();
        }
    }
}
