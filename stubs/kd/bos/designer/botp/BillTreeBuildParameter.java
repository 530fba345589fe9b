// Stand-in for the Kingdee Cosmic platform: the parameter of the designer's bill field tree (named by an empty person-plan plug-in).
package kd.bos.designer.botp;

public class BillTreeBuildParameter {
}
