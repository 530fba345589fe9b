/*
 * Process-wide registry of row (resource) decorator class names, keyed by business entity number
 * and backed by a GanttClassRegistry.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

import java.util.List;

/**
 * 行（资源）的装饰者，按业务实体登记
 */
public class GanttResourceDecoratorSingleton {
    private static final GanttResourceDecoratorSingleton INSTANCE = new GanttResourceDecoratorSingleton();
    private final GanttClassRegistry registry = new GanttClassRegistry();

    public static GanttResourceDecoratorSingleton getSingleInstance() {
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
