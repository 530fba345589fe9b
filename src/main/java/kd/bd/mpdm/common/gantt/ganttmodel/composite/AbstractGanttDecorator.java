/*
 * Base bar decorator. It forwards every call to the wrapped component, so all decorators in one
 * chain share the base component's object, context, group id and bar list. A subclass that
 * overrides createGanttModel has to call the wrapped build itself, or no bars are made below it.
 * The two helpers push dates into the group range and the global range held by the context.
 */
package kd.bd.mpdm.common.gantt.ganttmodel.composite;

import java.util.List;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskModel;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 横道装饰者：包住一个组件，先让它构建，再加工它的横道
 */
public class AbstractGanttDecorator extends AbstractGanttComponent {
    private AbstractGanttComponent component;

    /**
     * This must be called before any other method, because every method dereferences component and
     * throws NullPointerException while it is unset.
     */
    public void setGanttDecorator(AbstractGanttComponent component) {
        this.component = component;
    }

    public AbstractGanttComponent getComponent() {
        return component;
    }

    @Override
    public void createGanttModel() {
        component.createGanttModel();
    }

    @Override
    public DynamicObject getDynobj() {
        return component.getDynobj();
    }

    @Override
    public GanttBuildContext getContext() {
        return component.getContext();
    }

    @Override
    public List<GanttTaskModel> getGanttTaskModel() {
        return component.getGanttTaskModel();
    }

    @Override
    public String getGroupObjId() {
        return component.getGroupObjId();
    }

    /** 分组行的时间范围扩展到 [start, end] */
    protected void updateGroupTime(Long start, Long end) {
        // A null group id, as on a top-level row, leaves every group range unchanged.
        if (getGroupObjId() != null) {
            GanttBuildContext.widen(getContext().getGroupTime(getGroupObjId()), start, end);
        }
    }

    /** 整个甘特图的时间范围扩展到 [start, end] */
    protected void updateGlobalTime(Long start, Long end) {
        GanttBuildContext.widen(getContext().getGlobalTime(), start, end);
    }
}
