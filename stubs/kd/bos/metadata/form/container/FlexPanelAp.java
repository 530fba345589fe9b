// Stand-in for the Kingdee Cosmic platform: the design element of a flex panel (created by an empty person-plan plug-in).
package kd.bos.metadata.form.container;

public class FlexPanelAp {
}
