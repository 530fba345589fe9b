// Stand-in for the Kingdee Cosmic platform: the apps' menus, read from the app's metadata file (type "app", keys "menus" and "qingMenus").
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import standin.Meta;

public class AppMetadataCache {
    public static AppMenuInfo getAppMenuInfo(String appId, String menuId) {
        for (AppMenuInfo menu : menus(appId, "menus")) {
            if (menu.getId().equals(menuId)) {
                return menu;
            }
        }
        return null;
    }

    /** The menus of an app under a key of its metadata; none when the app has no metadata. */
    public static List<AppMenuInfo> menus(String appId, String key) {
        List<AppMenuInfo> result = new ArrayList<>();
        JSONObject menus = Meta.exists(appId) ? Meta.form(appId).json.getJSONObject(key) : null;
        if (menus == null) {
            return result;
        }
        for (String id : menus.keySet()) {
            JSONObject m = menus.getJSONObject(id);
            AppMenuInfo menu = new AppMenuInfo();
            menu.setId(id);
            menu.setAppId(appId);
            menu.setName(new LocaleString(m.getString("name")));
            menu.setFormId(m.getString("formId"));
            menu.setParamType(m.getString("paramType"));
            menu.setParams(m.containsKey("params") ? m.getJSONObject("params").toJSONString() : null);
            result.add(menu);
        }
        return result;
    }

    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }

    /** An app's info; its id is its number here. */
    public static class AppInfo {
        private final String id;

        public AppInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
