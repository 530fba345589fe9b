// Stand-in for the Kingdee Cosmic platform: a combo field's edit control.
package kd.bos.form.field;

public class ComboEdit extends FieldEdit {
}
