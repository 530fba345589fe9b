// Stand-in for the Kingdee Cosmic platform: the button the user answered a message box with.
package kd.bos.form;

public enum MessageBoxResult {
    None, OK, Cancel, Yes, No
}
