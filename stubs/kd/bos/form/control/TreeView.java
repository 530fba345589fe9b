// Stand-in for the Kingdee Cosmic platform: a tree control; prints the nodes pushed to it and the nodes expanded, collapsed or focused.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import standin.Out;

public class TreeView extends Control {
    private final List<TreeNodeClickListener> treeNodeClickListeners = new ArrayList<>();
    private final List<TreeNode> nodes = new ArrayList<>();
    private String focusNodeId;
    private boolean multi = true;

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        treeNodeClickListeners.add(listener);
    }

    public List<TreeNodeClickListener> getTreeNodeClickListeners() {
        return treeNodeClickListeners;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    /**
     * Ignores its argument with an empty body, unlike the platform tree, which shows or hides its
     * root node.
     */
    public void setRootVisible(boolean visible) {
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
        Out.println("  tree " + getKey() + (multi ? "" : " (single)") + ":");
        print(node, "    ");
    }

    private static void print(TreeNode node, String indent) {
        Out.println(indent + node.getText() + " [" + node.getId() + "]" + (node.getColor() == null ? "" : " " + node.getColor()));
        if (node.getChildren() != null) {
            for (TreeNode child : node.getChildren()) {
                print(child, indent + "  ");
            }
        }
    }

    public void deleteAllNodes() {
        nodes.clear();
    }

    /**
     * Expand, collapse and show node only print the id here; the platform acts on the tree itself.
     */
    public void expand(String nodeId) {
        Out.println("  expand " + nodeId);
    }

    public void collapse(String nodeId) {
        Out.println("  collapse " + nodeId);
    }

    public void showNode(String nodeId) {
        Out.println("  show node " + nodeId);
    }

    public void focusNode(TreeNode node) {
        focusNodeId = node.getId();
        Out.println("  focus node " + node.getId() + " " + node.getText());
    }

    public void setFocusNodeId(String focusNodeId) {
        this.focusNodeId = focusNodeId;
    }

    public TreeState getTreeState() {
        return new TreeState(focusNodeId);
    }

    public static class TreeState {
        private final String focusNodeId;

        public TreeState(String focusNodeId) {
            this.focusNodeId = focusNodeId;
        }

        public String getFocusNodeId() {
            return focusNodeId;
        }
    }
}
