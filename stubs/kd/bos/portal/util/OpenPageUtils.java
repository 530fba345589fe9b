// Stand-in for the Kingdee Cosmic platform: opens a menu's page inside its app (a new tab of the app).
package kd.bos.portal.util;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import standin.Out;

public class OpenPageUtils {
    public static void openApp(String appId, String menuId, Map<String, Object> map, IFormView view) {
        Out.println("open app " + appId + " menu " + menuId + " " + map.get("menuname"));
        FormShowParameter param = new FormShowParameter();
        param.setFormId((String) map.get("formnumber"));
        param.setAppId(appId);
        param.setCaption((String) map.get("menuname"));
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(param);
    }
}
