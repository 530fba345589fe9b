/*
 * Holds the single component category STORAGE, code A, which is matched against entrytype.
 */
package kd.mmc.fmm.common.enums;

/**
 * 组件分类
 */
public enum MFTBOMEntryTypeEnum {
    STORAGE("A");

    private final String value;

    MFTBOMEntryTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
