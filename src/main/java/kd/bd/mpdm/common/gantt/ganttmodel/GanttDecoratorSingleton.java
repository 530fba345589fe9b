/*
 * Process-wide registry of bar decorator class names, keyed by business entity number and backed
 * by a GanttClassRegistry.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

import java.util.List;

/**
 * 横道的装饰者，按业务实体登记，先登记的在内层
 */
public class GanttDecoratorSingleton {
    private static final GanttDecoratorSingleton INSTANCE = new GanttDecoratorSingleton();
    private final GanttClassRegistry registry = new GanttClassRegistry();

    public static GanttDecoratorSingleton getSingleInstance() {
        return INSTANCE;
    }

    /**
     * A repeated class name is ignored, so first-registration order holds.
     */
    public void registerDecoratorClass(String entityNumber, String className) {
        registry.register(entityNumber, className);
    }

    /**
     * Returns a copy, empty when the entity has none.
     */
    public List<String> getDecoratorClass(String entityNumber) {
        return registry.get(entityNumber);
    }
}
