/*
 * Keeps one shared instance that records, per entity number and list bill form id, the class name
 * for the to-do list's sub-task view command. Registration and lookup build the key the same way,
 * with no kind word in it.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

/**
 * 待办任务列表“子任务查看”的命令类，按业务实体与列表单据登记
 */
public class GanttToDoTaskViewSingleton {
    private static final GanttToDoTaskViewSingleton INSTANCE = new GanttToDoTaskViewSingleton();
    private final GanttClassRegistry registry = new GanttClassRegistry();

    public static GanttToDoTaskViewSingleton getSingleInstance() {
        return INSTANCE;
    }

    public void registerSubTaskViewCommand(String entityNumber, String billFormId, String className) {
        registry.put(GanttClassRegistry.key(entityNumber, billFormId), className);
    }

    public String getSubTaskViewCommand(String entityNumber, String billFormId) {
        return registry.first(GanttClassRegistry.key(entityNumber, billFormId));
    }
}
