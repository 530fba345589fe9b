/*
 * Bar types plan, actual, percent and target, each mapped to the lowercase string code that
 * getValue returns.
 */
package kd.bd.mpdm.common.gantt.enums;

/**
 * 甘特图横道类型：计划、实际、完工百分比、基线（目标）
 */
public enum GanttCrossTypeEnum {
    PLAN("plan"),
    ACTUAL("actual"),
    PERCENT("percent"),
    TARGET("target");

    private final String value;

    GanttCrossTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
