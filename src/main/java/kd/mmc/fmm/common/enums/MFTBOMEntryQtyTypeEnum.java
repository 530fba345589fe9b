/*
 * Holds the single quantity type STEP, whose code C is returned by getValue.
 */
package kd.mmc.fmm.common.enums;

/**
 * 组件用量类型
 */
public enum MFTBOMEntryQtyTypeEnum {
    STEP("C");

    private final String value;

    MFTBOMEntryQtyTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
