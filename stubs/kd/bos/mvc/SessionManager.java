// Stand-in for the Kingdee Cosmic platform: the open views of the (single) session, by page id.
package kd.bos.mvc;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    private final Map<String, IFormView> views = new LinkedHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public IFormView getView(String pageId) {
        return views.get(pageId);
    }

    public IPageCache getPageCache(String pageId) {
        IFormView view = views.get(pageId);
        return view == null ? null : view.getPageCache();
    }

    public void put(String pageId, IFormView view) {
        views.put(pageId, view);
    }

    public void remove(String pageId) {
        views.remove(pageId);
    }

    public void clear() {
        views.clear();
    }
}
