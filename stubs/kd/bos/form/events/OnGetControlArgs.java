// Stand-in for the Kingdee Cosmic platform: asks plug-ins for a control the form does not hold.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.control.Control;

public class OnGetControlArgs extends EventObject {
    private Control control;

    public OnGetControlArgs(Object source, String key) {
        super(source);
    }

    public Control getControl() {
        return control;
    }
}
