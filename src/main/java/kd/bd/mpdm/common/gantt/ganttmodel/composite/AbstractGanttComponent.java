/*
 * Component side of the bar decorator chain. A row component builds bars into a list, and a
 * decorator wraps one component and forwards these same calls to it, so createGanttModel fills the
 * list that getGanttTaskModel returns.
 */
package kd.bd.mpdm.common.gantt.ganttmodel.composite;

import java.util.List;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskModel;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 一个业务对象的横道构建者（装饰者模式的组件）
 */
public abstract class AbstractGanttComponent {

    /** 业务对象（含分录与基础资料） */
    public abstract DynamicObject getDynobj();

    public abstract GanttBuildContext getContext();

    /** 构建出的横道，装饰者可增删 */
    public abstract List<GanttTaskModel> getGanttTaskModel();

    /** 所在分组行的业务对象id */
    public abstract String getGroupObjId();

    public abstract void createGanttModel();
}
