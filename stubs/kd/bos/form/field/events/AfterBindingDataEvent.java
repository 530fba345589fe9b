// Stand-in for the Kingdee Cosmic platform: a base-data edit was bound to its data.
package kd.bos.form.field.events;

import java.util.EventObject;

public class AfterBindingDataEvent extends EventObject {
    public AfterBindingDataEvent(Object source) {
        super(source);
    }
}
