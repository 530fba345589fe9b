// Stand-in for the Kingdee Cosmic platform: the kinds of a confirm box.
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
