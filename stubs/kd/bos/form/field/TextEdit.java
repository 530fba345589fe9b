// Stand-in for the Kingdee Cosmic platform: a text field's edit control.
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
    /** The button in the field raises click on the listener. */
    public void addButtonClickListener(kd.bos.form.control.events.ClickListener listener) {
        addClickListener(listener);
    }
}
