// Stand-in for the Kingdee Cosmic platform: a vector (icon) button.
package kd.bos.form.control;

public class Vector extends Control {
}
