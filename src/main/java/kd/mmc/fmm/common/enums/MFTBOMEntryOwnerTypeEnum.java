/*
 * Maps each material owner type to the entity key of its org, supplier or customer base data.
 */
package kd.mmc.fmm.common.enums;

/**
 * 物料属主类型
 */
public enum MFTBOMEntryOwnerTypeEnum {
    ORG("bos_org"), SUPPLIER("bd_supplier"), CUSTOMER("bd_customer");

    private final String value;

    MFTBOMEntryOwnerTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
