/*
 * After the Gantt is built, moves the first date line of type "0" to the project's planned start
 * time. The project id is taken from the first filter condition on "projectnum.id", and the
 * project is then loaded from cache. Nothing changes when there is no such filter or the project
 * has no planned start. Only that one line's time is set; the other date lines keep their times.
 */
package kd.pmc.pmts.formplugin.gantt.decorator;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttViewSchemModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttYLinesModel;
import kd.bd.mpdm.common.gantt.ganttmodel.composite.AbstractAfterBuildDecorator;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 甘特图构建后：按项目计划开始时间设置日期线
 */
public class TaskAfterBuildDecorator extends AbstractAfterBuildDecorator {

    @Override
    public void decorator(Map<String, Object> data) {
        super.decorator(data);
        GanttBuildContext context = this.getContext();
        List<QFilter> qFilterList = GanttUtils.getQFilterList(context.getFilterArg());
        Object projectId = null;
        // The first filter on "projectnum.id" wins; later filters on the same property are
        // ignored.
        for (QFilter filter : qFilterList) {
            if (filter.getProperty().equals("projectnum.id")) {
                projectId = filter.getValue();
                break;
            }
        }

        if (projectId == null) {
            return;
        }

        // A multi-valued filter gives a List. Only its first element is used, so with projects
        // [101, 102] the line follows project 101.
        if (projectId instanceof List) {
            projectId = ((List)projectId).get(0);
        }

        // planstarttime is the only one of the loaded fields used here.
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingleFromCache(projectId, "pmpd_project", "planstarttime, expstartdate, expfinshdate");
        GanttViewSchemModel mGanttViewSchemModel = context.getmGanttViewSchemModel();
        Date planStartTime = projectObj.getDate("planstarttime");
        if (null != planStartTime) {
            List<GanttYLinesModel> yLinesModels = mGanttViewSchemModel.getyLinesList();
            Iterator iterator = yLinesModels.iterator();

            while(iterator.hasNext()) {
                GanttYLinesModel yLinesModel = (GanttYLinesModel)iterator.next();
                // Setting the time is followed by break, so when several lines have type "0" only
                // the first in list order moves.
                if (yLinesModel.getDatelinetype().equals("0")) {
                    yLinesModel.setTime(planStartTime.getTime());
                    break;
                }
            }
        }

    }
}
