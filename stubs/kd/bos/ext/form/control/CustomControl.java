// Stand-in for the Kingdee Cosmic platform: a custom (front-end) control; the data pushed to it is printed.
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;
import standin.Out;
import standin.Values;

public class CustomControl extends Control {
    public void setData(Object data) {
        Out.println("data " + getKey() + ":");
        Values.printTree(data, "  ");
    }
}
