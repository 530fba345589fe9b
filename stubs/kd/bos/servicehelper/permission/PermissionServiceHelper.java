// Stand-in for the Kingdee Cosmic platform: permission checks; every user has every right here (1 = allowed).
package kd.bos.servicehelper.permission;

public class PermissionServiceHelper {
    public static int checkPermission(long userId, String dimType, long orgId, String appId, String entityNumber, String permItemId) {
        return 1;
    }
}
