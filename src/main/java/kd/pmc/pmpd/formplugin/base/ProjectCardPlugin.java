/*
 * Base for card plugins embedded in a board: it walks up the parent views to the board form and
 * hands it a client action to run.
 */
package kd.pmc.pmpd.formplugin.base;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * @Description 项目看板卡片插件基类，卡片通过所在的动态看板打开页签
 */
public class ProjectCardPlugin extends AbstractFormPlugin {

    /**
     * 向卡片所在的看板发送指令
     *
     * @param param        指令参数（如序列化的表单显示参数）
     * @param targetFormId 看板的表单标识
     * @param action       指令名称
     */
    protected void sendOperate(String param, String targetFormId, String action) {
        IFormView board = this.getView().getParentView();
        // Climbs one parent at a time until a view's form id equals targetFormId. targetFormId
        // must not be null, because equals is called on it.
        while (board != null && !targetFormId.equals(board.getFormShowParameter().getFormId())) {
            board = board.getParentView();
        }
        // If no ancestor has that form id, the action is dropped silently.
        if (board == null) {
            return;
        }
        IClientViewProxy proxy = board.getService(IClientViewProxy.class);
        proxy.addAction(action, param);
        // The queued action reaches the board's client only when this view sends its form action
        // to the board.
        this.getView().sendFormAction(board);
    }
}
