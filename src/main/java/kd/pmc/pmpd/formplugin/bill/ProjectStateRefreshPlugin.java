/*
 * Reloads the bill view after any of five listed state operations succeeds: the after-operation
 * hook checks the operation key against a fixed lowercase set, then invokes the view's refresh
 * operation.
 */
package kd.pmc.pmpd.formplugin.bill;

import java.util.HashSet;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.events.AfterDoOperationEventArgs;

public class ProjectStateRefreshPlugin extends AbstractBillPlugIn {

    private static Set<String> operate = new HashSet<>(8);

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
        String key = e.getOperateKey();
        // The key is lowercased first, so "Pass_S" still matches; an unsuccessful operation never
        // triggers a refresh.
        if(operate.contains(key.toLowerCase())&&e.getOperationResult().isSuccess()) {
            this.getView().invokeOperation("refresh");
        }
    }
}
