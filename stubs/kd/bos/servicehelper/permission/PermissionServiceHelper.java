// Stand-in for the Kingdee Cosmic platform: permissions; every user has every org and right here.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        return new HasPermOrgResult(true, new ArrayList<>());
    }

    /**
     * Both methods ignore their arguments and always grant everything: all orgs from
     * `getAllPermOrgs` and 1 from `checkPermission`. The platform instead answers from the rights
     * granted to the user.
     */
    public static int checkPermission(long userId, String dimType, long orgId, String appId, String entityNumber, String permItemId) {
        return 1;
    }
}
