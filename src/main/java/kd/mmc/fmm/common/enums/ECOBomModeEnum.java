/*
 * Maps the five BOM change entry modes to the one-letter codes A to E that getValue returns.
 */
package kd.mmc.fmm.common.enums;

/**
 * 物料清单变更信息分录模式
 */
public enum ECOBomModeEnum {
    // 新增
    NEW("A"),
    // 变更前
    BCHANGE("B"),
    // 变更后
    EDIT("C"),
    // 删除
    DELETE("D"),
    // 停用
    DISABLE("E");

    private final String value;

    ECOBomModeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
