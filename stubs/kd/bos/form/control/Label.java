// Stand-in for the Kingdee Cosmic platform: a label (clickable).
package kd.bos.form.control;

public class Label extends Control {
}
