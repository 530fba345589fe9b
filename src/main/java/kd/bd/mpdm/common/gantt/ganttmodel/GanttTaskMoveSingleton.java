/*
 * Keeps one shared instance that records, for each pair of entity number and list bill form id, a
 * class name for each of two bar commands: adjust (stretching a bar) and drag. Registration and
 * lookup build the key the same way with a fixed kind word first, so one entity and form pair
 * keeps separate entries for adjust and drag.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

/**
 * 横道调整（拉伸）与拖拽的命令类，按业务实体与列表单据登记
 */
public class GanttTaskMoveSingleton {
    private static final GanttTaskMoveSingleton INSTANCE = new GanttTaskMoveSingleton();
    private final GanttClassRegistry registry = new GanttClassRegistry();

    public static GanttTaskMoveSingleton getSingleInstance() {
        return INSTANCE;
    }

    public void registerAdjustCommand(String entityNumber, String billFormId, String className) {
        registry.put(GanttClassRegistry.key("adjust", entityNumber, billFormId), className);
    }

    public void registerDragCommand(String entityNumber, String billFormId, String className) {
        registry.put(GanttClassRegistry.key("drag", entityNumber, billFormId), className);
    }

    public String getAdjustCommand(String entityNumber, String billFormId) {
        // Looks up with the same key shape that registerAdjustCommand stores under, so only the
        // "adjust" entries are searched.
        return registry.first(GanttClassRegistry.key("adjust", entityNumber, billFormId));
    }

    public String getDragCommand(String entityNumber, String billFormId) {
        return registry.first(GanttClassRegistry.key("drag", entityNumber, billFormId));
    }
}
