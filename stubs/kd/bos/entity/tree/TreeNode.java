// Stand-in for the Kingdee Cosmic platform: a node of a tree control (named by an empty person-plan plug-in).
package kd.bos.entity.tree;

public class TreeNode {
}
