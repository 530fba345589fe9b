/*
 * Plain holder for one relation row: source bill type, id and entry id, and target bill type, id
 * and entry id, all as strings. BindOrderUtils.saveBindOrderModel copies each of the six values
 * into a new fmm_task_relations object. Any field left unset is therefore passed on as null.
 */
package kd.pmc.pmts.common.model;

/**
 * 工单与任务的关联关系（fmm_task_relations 的一行）：源单（工单分录）→ 目标单（任务）
 */
public class BindOrderModel {
    /**
     * Ids are strings, matching how the relation queries read them with getString and parse them
     * back with parseLong.
     */
    private String sourceBillType;
    private String sourceBillId;
    private String sourceBillEntryId;
    private String targetBillType;
    private String targetBillId;
    private String targetBillEntryId;

    public String getSourceBillType() {
        return sourceBillType;
    }

    public void setSourceBillType(String sourceBillType) {
        this.sourceBillType = sourceBillType;
    }

    public String getSourceBillId() {
        return sourceBillId;
    }

    public void setSourceBillId(String sourceBillId) {
        this.sourceBillId = sourceBillId;
    }

    public String getSourceBillEntryId() {
        return sourceBillEntryId;
    }

    public void setSourceBillEntryId(String sourceBillEntryId) {
        this.sourceBillEntryId = sourceBillEntryId;
    }

    public String getTargetBillType() {
        return targetBillType;
    }

    public void setTargetBillType(String targetBillType) {
        this.targetBillType = targetBillType;
    }

    public String getTargetBillId() {
        return targetBillId;
    }

    public void setTargetBillId(String targetBillId) {
        this.targetBillId = targetBillId;
    }

    public String getTargetBillEntryId() {
        return targetBillEntryId;
    }

    public void setTargetBillEntryId(String targetBillEntryId) {
        this.targetBillEntryId = targetBillEntryId;
    }
}
