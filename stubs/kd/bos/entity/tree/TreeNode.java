// Stand-in for the Kingdee Cosmic platform: a node of a tree control, with its children; found by id or text.
package kd.bos.entity.tree;

import java.util.List;
import java.util.function.Consumer;

public class TreeNode {
    private String parentid;
    private String id;
    private String text;
    private String color;
    private boolean isOpened;
    private List<TreeNode> children;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    /** This node and its descendants down to the given depth, in pre-order. */
    public void iterate(int maxLevel, Consumer<TreeNode> action) {
        action.accept(this);
        if (maxLevel > 1 && children != null) {
            for (TreeNode child : children) {
                child.iterate(maxLevel - 1, action);
            }
        }
    }

    public TreeNode getTreeNode(String nodeId, int maxLevel) {
        TreeNode[] found = new TreeNode[1];
        iterate(maxLevel, n -> {
            if (found[0] == null && nodeId != null && nodeId.equals(n.getId())) {
                found[0] = n;
            }
        });
        return found[0];
    }

    public TreeNode getTreeNodeByText(String nodeText, int maxLevel) {
        List<TreeNode> found = getTreeNodeListByText(new java.util.ArrayList<>(), nodeText, maxLevel);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Nodes whose text contains the given text, added to the list in pre-order. */
    public List<TreeNode> getTreeNodeListByText(List<TreeNode> result, String nodeText, int maxLevel) {
        iterate(maxLevel, n -> {
            if (n.getText() != null && nodeText != null && n.getText().contains(nodeText)) {
                result.add(n);
            }
        });
        return result;
    }
}
