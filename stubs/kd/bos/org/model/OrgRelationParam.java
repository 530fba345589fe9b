// Stand-in for the Kingdee Cosmic platform: what to ask the org relations: an org, the view types at both ends, and which end the org is.
package kd.bos.org.model;

public class OrgRelationParam {
    private Long orgId;
    private String fromViewType;
    private String toViewType;
    private String directViewType;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getFromViewType() {
        return fromViewType;
    }

    public void setFromViewType(String fromViewType) {
        this.fromViewType = fromViewType;
    }

    public String getToViewType() {
        return toViewType;
    }

    public void setToViewType(String toViewType) {
        this.toViewType = toViewType;
    }

    /** "toorg": the org is the from end and the to orgs are sought; "fromorg": the other way round. */
    public String getDirectViewType() {
        return directViewType;
    }

    public void setDirectViewType(String directViewType) {
        this.directViewType = directViewType;
    }
}
