/*
 * List plugin that hides the list's filter panel control "filtercontainerap" once data is bound.
 */
package kd.pmc.pmpd.formplugin.base;

import java.util.EventObject;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * @Description 隐藏列表的过滤面板（过滤条件已在查询卡片中设置）
 */
public class HideFilterContainerApPlugin extends AbstractListPlugin {

    @Override
    public void afterBindData(EventObject e) {
        // The base binding runs first, and the panel is hidden afterwards.
        super.afterBindData(e);
        this.getView().setVisible(false, "filtercontainerap");
    }
}
