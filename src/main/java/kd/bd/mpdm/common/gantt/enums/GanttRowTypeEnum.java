/*
 * Row kinds with string codes: normal rows use "0" and group rows use "1".
 */
package kd.bd.mpdm.common.gantt.enums;

/**
 * 甘特图行类型：普通行、分组行
 */
public enum GanttRowTypeEnum {
    NORMAL("0"),
    GROUP("1");

    private final String value;

    GanttRowTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
