/*
 * Bundles what a command needs when a Gantt control event arrives: the form view, the event name,
 * the filter argument and the event argument string. All fields are final and set once in the
 * constructor.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

import kd.bos.form.IFormView;

/**
 * 甘特图控件事件交给命令时的上下文
 */
public class GanttCommandContext {
    private final IFormView view;
    private final String eventName;
    private final GanttFilterArg filterArg;
    private final String eArgs;

    public GanttCommandContext(IFormView view, String eventName, GanttFilterArg filterArg, String eArgs) {
        this.view = view;
        this.eventName = eventName;
        this.filterArg = filterArg;
        this.eArgs = eArgs;
    }

    public IFormView getView() { return view; }
    public String getEventName() { return eventName; }
    public GanttFilterArg getFilterArg() { return filterArg; }
    public String geteArgs() { return eArgs; }
}
