/*
 * Base for commands run when a Gantt control event arrives; subclasses implement execute, which
 * receives a GanttCommandContext.
 */
package kd.bd.mpdm.common.gantt.ganttevent.itf;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;

/**
 * 甘特图控件事件的命令：按事件与列表单据登记，事件到达时执行
 */
public abstract class AbstractGanttCommand {

    public abstract void execute(GanttCommandContext context);

    /**
     * getCommondName and getCommondNumber both default to the simple class name unless a subclass
     * overrides them.
     */
    public String getCommondName() {
        return getClass().getSimpleName();
    }

    public String getCommondNumber() {
        return getClass().getSimpleName();
    }
}
