// Stand-in for the Kingdee Cosmic platform: the base of bill plug-ins.
package kd.bos.bill;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
    /** A bill's plug-ins hear the items of its main toolbar. */
    @Override
    public void registerListener(EventObject e) {
        addItemClickListeners("tbmain");
    }

    public void afterCopyData(EventObject e) {
    }
}
