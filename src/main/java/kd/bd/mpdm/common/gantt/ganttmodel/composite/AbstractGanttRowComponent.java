/*
 * Shared base for the task and group bar builders. It keeps the object, context and row given at
 * construction and one list that the subclasses' createGanttModel fills. The list is created once
 * and returned directly, so decorators wrapping the component change the very list that buildRow
 * later stores.
 */
package kd.bd.mpdm.common.gantt.ganttmodel.composite;

import java.util.ArrayList;
import java.util.List;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskModel;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 甘特图一行的横道构建者：持有该行的业务对象、构建上下文和构建出的横道
 */
public abstract class AbstractGanttRowComponent extends AbstractGanttComponent {
    protected final DynamicObject dynobj;
    protected final GanttBuildContext context;
    protected final GanttRowDataModel row;
    protected final List<GanttTaskModel> ganttTaskModel = new ArrayList<>();

    protected AbstractGanttRowComponent(DynamicObject dynobj, GanttBuildContext context, GanttRowDataModel row) {
        this.dynobj = dynobj;
        this.context = context;
        this.row = row;
    }

    @Override
    public DynamicObject getDynobj() {
        return dynobj;
    }

    @Override
    public GanttBuildContext getContext() {
        return context;
    }

    @Override
    public List<GanttTaskModel> getGanttTaskModel() {
        return ganttTaskModel;
    }

    @Override
    public String getGroupObjId() {
        // buildRow gives top-level rows a null parent object id, so such rows have no group id.
        return row.getParentObjId();
    }
}
