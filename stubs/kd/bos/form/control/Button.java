// Stand-in for the Kingdee Cosmic platform: a button (it may be bound to an operation in the metadata).
package kd.bos.form.control;

public class Button extends Control {
}
