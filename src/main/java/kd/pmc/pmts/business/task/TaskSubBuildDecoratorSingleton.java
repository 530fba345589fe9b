/*
 * A process-wide registry that maps a business entity number to the class names of its
 * segmented-bar decorators.
 */
package kd.pmc.pmts.business.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 任务分段横道的装饰者（TaskSubCrossDecorator 的实现类名），按业务实体登记
 */
public class TaskSubBuildDecoratorSingleton {
    private static final TaskSubBuildDecoratorSingleton INSTANCE = new TaskSubBuildDecoratorSingleton();
    /**
     * ConcurrentHashMap keeps each put and get atomic; a null entity number makes them throw.
     */
    private final Map<String, List<String>> decorators = new ConcurrentHashMap<>();

    public static TaskSubBuildDecoratorSingleton getSingleInstance() {
        return INSTANCE;
    }

    public void registerDecoratorClass(String entityNumber, List<String> classNames) {
        // Stores a copy, so later edits to the caller's list have no effect; registering again
        // replaces the earlier list.
        decorators.put(entityNumber, new ArrayList<>(classNames));
    }

    public List<String> getDecoratorClass(String entityNumber) {
        // An unregistered entity gets a new empty list on every call.
        return decorators.getOrDefault(entityNumber, new ArrayList<>());
    }
}
