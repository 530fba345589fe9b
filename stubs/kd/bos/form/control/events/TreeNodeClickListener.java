// Stand-in for the Kingdee Cosmic platform: listens to clicks on tree nodes.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {
    default void treeNodeClick(TreeNodeEvent evt) {
    }
}
