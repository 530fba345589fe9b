/*
 * Process-wide registry of class names for decorators applied after a Gantt chart is built, keyed
 * by business entity plus list bill form and backed by a GanttClassRegistry.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

import java.util.List;

/**
 * 甘特图构建完成后的装饰者，按业务实体与列表单据登记
 */
public class GanttAfterBuildDecoratorSingleton {
    private static final GanttAfterBuildDecoratorSingleton INSTANCE = new GanttAfterBuildDecoratorSingleton();
    private final GanttClassRegistry registry = new GanttClassRegistry();

    public static GanttAfterBuildDecoratorSingleton getSingleInstance() {
        return INSTANCE;
    }

    /**
     * The key is "entityNumber#billFormId"; a class already registered under it is not added
     * twice, so first-registration order holds.
     */
    public void registerDecoratorClass(String entityNumber, String billFormId, String className) {
        registry.register(GanttClassRegistry.key(entityNumber, billFormId), className);
    }

    /**
     * Returns a copy in registration order, empty when nothing is registered.
     */
    public List<String> getDecoratorClass(String entityNumber, String billFormId) {
        return registry.get(GanttClassRegistry.key(entityNumber, billFormId));
    }
}
