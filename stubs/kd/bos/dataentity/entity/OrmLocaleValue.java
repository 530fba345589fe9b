// Stand-in for the Kingdee Cosmic platform: the value of a multi-language text field, a text per language.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

public class OrmLocaleValue extends LinkedHashMap<String, String> {
    public static final String LOCALE = "zh_CN";

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String text) {
        put(LOCALE, text);
    }

    public String getLocaleValue() {
        String text = get(LOCALE);
        return text == null ? "" : text;
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
