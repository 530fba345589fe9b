// Stand-in for the Kingdee Cosmic platform: lets a plug-in add control metadata when the form loads.
package kd.bos.form.events;

import java.util.EventObject;

public class LoadCustomControlMetasArgs extends EventObject {
    public LoadCustomControlMetasArgs(Object source) {
        super(source);
    }
}
