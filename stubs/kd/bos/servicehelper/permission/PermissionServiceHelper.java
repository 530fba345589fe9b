// Stand-in for the Kingdee Cosmic platform: rights; here every user holds every right in every org.
package kd.bos.servicehelper.permission;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNumber, String permItemId) {
        return new HasPermOrgResult(true, null);
    }
}
