/*
 * Builds the Gantt model through the base decorator, then clears the task model the first time a
 * page builds it. A page-cache flag is set after that, so later builds on the same page keep their
 * tasks.
 */
package kd.pmc.pmts.formplugin.gantt.decorator;

import kd.bd.mpdm.common.gantt.ganttmodel.composite.AbstractGanttDecorator;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;

import org.apache.commons.lang3.StringUtils;

public class GroupDecorator extends AbstractGanttDecorator {

    @Override
    public void createGanttModel() {
        super.createGanttModel();
        IFormView view = SessionManager.getCurrent().getView(getContext().getPageId());
        String isfirstGroup = view.getPageCache().get("isfirstGroup");
        // 首次分组时清空任务模型
        if (StringUtils.isBlank(isfirstGroup)) {
            // Removing the list from itself empties the task model in place.
            getGanttTaskModel().removeAll(getGanttTaskModel());
            // Any non-blank value marks the page, so the clearing above happens once per page
            // cache.
            view.getPageCache().put("isfirstGroup", "true");
        }

    }
}
