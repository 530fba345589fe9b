/*
 * Kinds of object a Gantt bar can stand for, task or landmarks, each with its lowercase string
 * code.
 */
package kd.bd.mpdm.common.gantt.enums;

/**
 * 甘特图横道对象：任务、里程碑
 */
public enum GanttCrossObjectEnum {
    TASK("task"),
    LANDMARKS("landmarks");

    private final String value;

    GanttCrossObjectEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
