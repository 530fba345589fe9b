// Stand-in for the Kingdee Cosmic platform: a text field's edit control.
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
