/*
 * The project lists a task can push to, each with the key used for it and a localized display
 * name.
 */
package kd.pmc.pmts.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 任务可下推的项目清单
 */
public enum ProjectListeEnum {
    DEMAND("demandpush", "项目需求清单", "ProjectListeEnum_0"),
    PRODUCTION("productpush", "项目生产清单", "ProjectListeEnum_1"),
    PURCHASE("purchasepush", "项目采购清单", "ProjectListeEnum_2"),
    TASKPLANDOC("taskplandocpush", "任务计划文档", "ProjectListeEnum_3"),
    OUTSOURCE("toprooutsour", "项目委外清单", "ProjectListeEnum_4");

    private final String value;
    private final String name;
    private final String resId;

    ProjectListeEnum(String value, String name, String resId) {
        this.value = value;
        this.name = name;
        this.resId = resId;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        // The name is localized with this constant's resource id in "mmc-pmts-common", and the
        // Chinese text is the default.
        return ResManager.loadKDString(name, resId, "mmc-pmts-common");
    }

    /**
     * Linear search by key; an unknown value or null returns null.
     */
    public static ProjectListeEnum fromVal(String value) {
        for (ProjectListeEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
