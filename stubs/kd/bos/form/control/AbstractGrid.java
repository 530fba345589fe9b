// Stand-in for the Kingdee Cosmic platform: a grid control.
package kd.bos.form.control;

public class AbstractGrid extends Control {
}
