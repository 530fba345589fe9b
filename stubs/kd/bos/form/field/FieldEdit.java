// Stand-in for the Kingdee Cosmic platform: the edit control of a field.
package kd.bos.form.field;

import kd.bos.form.control.Control;
import standin.Out;

public class FieldEdit extends Control {
    private boolean mustInput;

    /**
     * Only prints on a change; the platform marks the field required.
     */
    public void setMustInput(boolean mustInput) {
        if (this.mustInput != mustInput && getView() != null) {
            Out.println("  " + (mustInput ? "required " : "optional ") + getKey());
        }
        this.mustInput = mustInput;
    }

    public kd.bos.dataentity.metadata.dynamicobject.DynamicProperty getProperty() {
        return (kd.bos.dataentity.metadata.dynamicobject.DynamicProperty) getView().getModel().getProperty(getKey());
    }
}
