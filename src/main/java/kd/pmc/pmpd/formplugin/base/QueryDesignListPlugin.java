/*
 * Reloads the list after a publish or unpublish operation so that the shown rows reflect the
 * changed state.
 */
package kd.pmc.pmpd.formplugin.base;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;

public class QueryDesignListPlugin extends AbstractListPlugin {


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        String operateKey = eventArgs.getOperateKey();
        // Any other operation key leaves the list as it is.
        if (StringUtils.equals("publish", operateKey)
                || StringUtils.equals("unpublish", operateKey)) {
            this.reload();
        }
    }
}
