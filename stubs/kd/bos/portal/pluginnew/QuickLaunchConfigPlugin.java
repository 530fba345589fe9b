// Stand-in for the Kingdee Cosmic platform: the portal's quick-launch settings; here only the Qing (BI analysis) menus of an app.
package kd.bos.portal.pluginnew;

import java.util.List;

import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.plugin.AbstractFormPlugin;

public class QuickLaunchConfigPlugin extends AbstractFormPlugin {
    public List<AppMenuInfo> getQingMenuArray(String appId) {
        return AppMetadataCache.menus(appId, "qingMenus");
    }
}
