// Stand-in for the Kingdee Cosmic platform: the edit control of a field.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private boolean mustInput;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        if (this.mustInput != mustInput && getView() != null) {
            standin.Out.println("  " + (mustInput ? "must-input " : "optional ") + getKey());
        }
        this.mustInput = mustInput;
    }
}
