/*
 * Process-wide map from a Gantt event and list bill form to a single command class name.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

/**
 * 甘特图控件事件对应的命令类，按事件与列表单据登记
 */
public class GanttEventSingleton {
    private static final GanttEventSingleton INSTANCE = new GanttEventSingleton();
    private final GanttClassRegistry registry = new GanttClassRegistry();

    public static GanttEventSingleton getSingleInstance() {
        return INSTANCE;
    }

    /**
     * Uses put, so a later registration under "eventName#billFormId" replaces the earlier one and
     * the last wins.
     */
    public void registerEventCommand(String eventName, String billFormId, String className) {
        registry.put(GanttClassRegistry.key(eventName, billFormId), className);
    }

    /**
     * Null when no command is registered for the pair.
     */
    public String getEventCommand(String eventName, String billFormId) {
        return registry.first(GanttClassRegistry.key(eventName, billFormId));
    }
}
