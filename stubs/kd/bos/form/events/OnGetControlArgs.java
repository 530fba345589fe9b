// Stand-in for the Kingdee Cosmic platform: tells plug-ins of a control key the form does not hold.
package kd.bos.form.events;

import java.util.EventObject;

public class OnGetControlArgs extends EventObject {
    public OnGetControlArgs(Object source, String key) {
        super(source);
    }
}
