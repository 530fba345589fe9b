// Stand-in for the Kingdee Cosmic platform: the page cache, kept per page id.
package kd.bos.mvc.cache;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IPageCache;

public class PageCache implements IPageCache {
    private static final Map<String, Map<String, String>> PAGES = new HashMap<>();
    private final Map<String, String> values;
    private final String pageId;

    public PageCache(String pageId) {
        this.pageId = pageId;
        values = PAGES.computeIfAbsent(pageId, id -> new HashMap<>());
    }

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void put(java.util.Map<String, String> values) {
        values.forEach(this::put);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public String getPageId() {
        return pageId;
    }
}
