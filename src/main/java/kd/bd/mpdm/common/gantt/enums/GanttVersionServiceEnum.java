/*
 * Maps a version type code to the fully qualified name of the class that creates that version;
 * only the task type is defined.
 */
package kd.bd.mpdm.common.gantt.enums;

/**
 * 甘特图版本生成服务：类型与服务实现类
 */
public enum GanttVersionServiceEnum {
    /** 任务版本 */
    TASK("task", "kd.bd.mpdm.common.gantt.service.impl.GanttTaskVersionCreateService");

    private final String type;
    private final String service;

    GanttVersionServiceEnum(String type, String service) {
        this.type = type;
        this.service = service;
    }

    public String getType() {
        return type;
    }

    /**
     * Scans the constants in declaration order and returns the first match; an unknown or null
     * type returns null, since equals with a null argument is false.
     */
    public static String getService(String type) {
        for (GanttVersionServiceEnum value : values()) {
            if (value.type.equals(type)) {
                return value.service;
            }
        }
        return null;
    }
}
