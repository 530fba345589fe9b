/*
 * Process-wide registry of group-row decorator class names, keyed by group entity number and
 * backed by a GanttClassRegistry.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

import java.util.List;

/**
 * 分组行的装饰者，按分组实体登记
 */
public class GanttGroupDecoratorSingleton {
    private static final GanttGroupDecoratorSingleton INSTANCE = new GanttGroupDecoratorSingleton();
    private final GanttClassRegistry registry = new GanttClassRegistry();

    public static GanttGroupDecoratorSingleton getSingleInstance() {
        return INSTANCE;
    }

    /**
     * Repeats are ignored, so the order of first registration holds.
     */
    public void registerDecoratorClass(String entityNumber, String className) {
        registry.register(entityNumber, className);
    }

    /**
     * Returns a copy, empty when nothing is registered.
     */
    public List<String> getDecoratorClass(String entityNumber) {
        return registry.get(entityNumber);
    }
}
