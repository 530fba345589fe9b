/*
 * Base for hooks that work on the whole page data after the build. getContext returns null until
 * setContext has been called, and decorator does nothing until a subclass overrides it.
 */
package kd.bd.mpdm.common.gantt.ganttmodel.composite;

import java.util.Map;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;

/**
 * 构建完成后的装饰者：加工整页数据与渲染方案
 */
public class AbstractAfterBuildDecorator {
    private GanttBuildContext context;

    public void setContext(GanttBuildContext context) {
        this.context = context;
    }

    public GanttBuildContext getContext() {
        return context;
    }

    public void decorator(Map<String, Object> data) {
    }
}
