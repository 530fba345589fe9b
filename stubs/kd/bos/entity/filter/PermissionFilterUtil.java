// Stand-in for the Kingdee Cosmic platform: picks the user's default main org among the permitted ones.
package kd.bos.entity.filter;

import java.util.List;

public class PermissionFilterUtil {
    public static long getDefaultMainOrgId(List<Long> mainOrgIds) {
        return mainOrgIds == null || mainOrgIds.isEmpty() ? 0L : mainOrgIds.get(0);
    }
}
