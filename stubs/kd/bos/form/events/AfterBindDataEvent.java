// Stand-in for the Kingdee Cosmic platform: a control (the filter container) finished binding its data.
package kd.bos.form.events;

import java.util.EventObject;

public class AfterBindDataEvent extends EventObject {
    public AfterBindDataEvent(Object source) {
        super(source);
    }
}
