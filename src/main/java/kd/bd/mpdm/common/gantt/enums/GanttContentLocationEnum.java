/*
 * Positions for a bar's label (up, down, left, right, centre and tooltip), each carrying the
 * lowercase string code that getValue returns.
 */
package kd.bd.mpdm.common.gantt.enums;

/**
 * 横道标签的位置：上、下、左、右、中间、提示
 */
public enum GanttContentLocationEnum {
    UP("up"),
    DOWN("down"),
    LEFT("left"),
    RIGHT("right"),
    CENTRE("centre"),
    TIP("tip");

    private final String value;

    GanttContentLocationEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
