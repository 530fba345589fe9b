// Stand-in for the Kingdee Cosmic platform: raised when the form loads its custom control metadata.
package kd.bos.form.events;

import java.util.EventObject;

public class LoadCustomControlMetasArgs extends EventObject {
    public LoadCustomControlMetasArgs(Object source) {
        super(source);
    }
}
