// Stand-in for the Kingdee Cosmic platform: a value was picked in a base-data field's F7 (the edit is the source).
package kd.bos.form.field.events;

import java.util.EventObject;

public class AfterF7SelectEvent extends EventObject {
    public AfterF7SelectEvent(Object source) {
        super(source);
    }
}
