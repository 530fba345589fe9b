// Stand-in for the Kingdee Cosmic platform: the signed-in user and org (set by the runner's `user` command).
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long userId = 1L;
    private long orgId = 100L;

    /**
     * Every thread shares this one context in this stub; the platform keeps one per request.
     */
    public static RequestContext getOrCreate() {
        return CURRENT;
    }

    public static RequestContext get() {
        return CURRENT;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getCurrUserId() {
        return userId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setUser(long userId, long orgId) {
        this.userId = userId;
        this.orgId = orgId;
    }
}
