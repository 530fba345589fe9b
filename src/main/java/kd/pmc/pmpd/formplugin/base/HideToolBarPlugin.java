/*
 * List plugin that hides the list toolbar "toolbarap" every time data is bound.
 */
package kd.pmc.pmpd.formplugin.base;

import java.util.EventObject;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * @Description 隐藏列表的工具栏（未发布的查询只能查看）
 */
public class HideToolBarPlugin extends AbstractListPlugin {

    @Override
    public void afterBindData(EventObject e) {
        // The base binding runs first, and the toolbar is hidden afterwards.
        super.afterBindData(e);
        this.getView().setVisible(false, "toolbarap");
    }
}
