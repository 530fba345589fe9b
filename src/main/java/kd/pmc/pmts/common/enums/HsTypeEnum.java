/*
 * Labour type codes stored on records: role is "1", specified user is "2".
 */
package kd.pmc.pmts.common.enums;

/**
 * 人力类型：角色、指定人员
 */
public enum HsTypeEnum {
    ROLE("1"),
    USER("2");

    private final String value;

    HsTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
