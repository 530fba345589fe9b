/*
 * Base for row decorators. buildRow creates one fresh for each row, calls setResource with the
 * row, its business object and the context, and then calls createGanttModel, which does nothing
 * until a subclass overrides it. The row is already in dataList and linked to its parent at that
 * point, but its children are not built yet.
 */
package kd.bd.mpdm.common.gantt.ganttmodel.composite;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 行（资源）装饰者：加工已构建好的一行
 */
public class AbstractResourceDecorator {
    private GanttRowDataModel rowdata;
    private DynamicObject dynobj;
    private GanttBuildContext context;

    public void setResource(GanttRowDataModel rowdata, DynamicObject dynobj, GanttBuildContext context) {
        this.rowdata = rowdata;
        this.dynobj = dynobj;
        this.context = context;
    }

    public GanttRowDataModel getRowdata() {
        return rowdata;
    }

    public DynamicObject getDynobj() {
        return dynobj;
    }

    public GanttBuildContext getContext() {
        return context;
    }

    public void createGanttModel() {
    }
}
