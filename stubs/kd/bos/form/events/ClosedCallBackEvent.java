// Stand-in for the Kingdee Cosmic platform: a shown form closed; carries the action id and the data it returned.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.IFormView;

public class ClosedCallBackEvent extends EventObject {
    private final String actionId;
    private final Object returnData;

    public ClosedCallBackEvent(Object source, String actionId, Object returnData) {
        super(source);
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }

    /** The view that showed the closed form. */
    public IFormView getView() {
        return (IFormView) getSource();
    }
}
