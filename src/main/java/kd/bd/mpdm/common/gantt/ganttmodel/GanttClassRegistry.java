/*
 * Holds class-name sets per string key for the Gantt singletons: register appends without
 * duplicates, put replaces the whole set, and get hands back a copy.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按键登记的类名，保持首次登记的顺序且不重复（每次打开甘特页面都会重新登记）
 */
class GanttClassRegistry {
    private final Map<String, LinkedHashSet<String>> classes = new ConcurrentHashMap<>();

    /**
     * Joins the parts with "#", so key("a", "b") gives "a#b".
     */
    static String key(String... parts) {
        return String.join("#", parts);
    }

    /**
     * A name already in the set is ignored, so the order of first registration holds.
     */
    synchronized void register(String key, String className) {
        classes.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(className);
    }

    /** 事件类登记：同一个键只保留最后登记的类 */
    synchronized void put(String key, String className) {
        LinkedHashSet<String> set = new LinkedHashSet<>();
        set.add(className);
        classes.put(key, set);
    }

    /**
     * The copy keeps callers from changing the stored set; an unknown key gives an empty list.
     */
    synchronized List<String> get(String key) {
        LinkedHashSet<String> set = classes.get(key);
        return set == null ? new ArrayList<>() : new ArrayList<>(set);
    }

    /**
     * Returns the first registered name, or null when there is none.
     */
    String first(String key) {
        List<String> list = get(key);
        return list.isEmpty() ? null : list.get(0);
    }
}
