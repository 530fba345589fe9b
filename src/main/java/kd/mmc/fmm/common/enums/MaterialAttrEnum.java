/*
 * Maps four material attribute codes to their display names.
 */
package kd.mmc.fmm.common.enums;

/**
 * 物料属性
 */
public enum MaterialAttrEnum {
    PURCHASEDPART("10040", "外购"),
    PHANTOMPART("10020", "虚拟"),
    FABRICATEDPART("10030", "自制"),
    EXTERNALPROCESSINPART("10050", "委外");

    private final String value;
    private final String name;

    MaterialAttrEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Scans the constants in order. A listed code such as 10030 returns its name, and an unknown
     * or null code returns an empty string.
     */
    public static String getName(String value) {
        for (MaterialAttrEnum e : values()) {
            if (e.value.equals(value)) {
                return e.name;
            }
        }
        return "";
    }
}
