// Stand-in for the Kingdee Cosmic platform: the kinds of confirm boxes.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save, Delete
}
