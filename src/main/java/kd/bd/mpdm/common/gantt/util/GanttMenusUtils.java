/*
 * Registers context menu entries for gantt rows, bars and to-do tasks. There is one static map per
 * kind, keyed by the caller's key, and each holds entries by cbNumber. Registering a cbNumber
 * again under the same key replaces that entry. Reads return new model objects sorted by index, so
 * callers can change them without touching the registry.
 */
package kd.bd.mpdm.common.gantt.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttEnumModel;
import kd.bos.dataentity.entity.LocaleString;

/**
 * 甘特图右键菜单的登记：行菜单、横道菜单、待办任务菜单，键为 实体_列表单据
 */
public class GanttMenusUtils {
    private static final Map<String, Map<String, GanttEnumModel>> ROW_MENUS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, GanttEnumModel>> TASK_MENUS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, GanttEnumModel>> TODO_MENUS = new ConcurrentHashMap<>();

    private GanttMenusUtils() {
    }

    public static void registerMenums(LocaleString name, String cbNumber, int index, String key) {
        register(ROW_MENUS, name, cbNumber, index, key);
    }

    public static void registerTaskMenums(LocaleString name, String cbNumber, int index, String key) {
        register(TASK_MENUS, name, cbNumber, index, key);
    }

    public static void registerToDoTaskMenums(LocaleString name, String cbNumber, int index, String key) {
        register(TODO_MENUS, name, cbNumber, index, key);
    }

    public static List<GanttEnumModel> getMenus(String key) {
        return menus(ROW_MENUS, key);
    }

    public static List<GanttEnumModel> getTaskMenus(String key) {
        return menus(TASK_MENUS, key);
    }

    public static List<GanttEnumModel> getToDoTaskMenus(String key) {
        return menus(TODO_MENUS, key);
    }

    /**
     * Synchronized because the inner LinkedHashMap is not thread safe; the name is resolved to a
     * locale value once, at registration.
     */
    private static synchronized void register(Map<String, Map<String, GanttEnumModel>> menus, LocaleString name, String cbNumber, int index, String key) {
        menus.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(cbNumber, new GanttEnumModel(cbNumber, name.getLocaleValue(), index));
    }

    private static synchronized List<GanttEnumModel> menus(Map<String, Map<String, GanttEnumModel>> menus, String key) {
        List<GanttEnumModel> list = new ArrayList<>();
        Map<String, GanttEnumModel> registered = menus.get(key);
        // An unknown key gives an empty list.
        if (registered != null) {
            for (GanttEnumModel m : registered.values()) {
                list.add(new GanttEnumModel(m.getCbNumber(), m.getName(), m.getIndex()));
            }
        }
        // List.sort is stable, so indexes 3, 1, 1 give 1, 1, 3 with the two 1s in registration
        // order.
        list.sort(Comparator.comparingInt(GanttEnumModel::getIndex));
        return list;
    }
}
