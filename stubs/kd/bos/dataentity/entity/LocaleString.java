// Stand-in for the Kingdee Cosmic platform: a multi-language text, a text per language; the current one is OrmLocaleValue.LOCALE.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocaleString {
    private final Map<String, String> values = new LinkedHashMap<>();

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public String getLocaleValue() {
        return values.get(OrmLocaleValue.LOCALE);
    }

    public void setLocaleValue(String value) {
        setItem(OrmLocaleValue.LOCALE, value);
    }

    /** Sets the text of one language. */
    public void setItem(String localeId, String value) {
        values.put(localeId, value);
    }

    /** How many languages have a text. */
    public int size() {
        return (int) values.values().stream().filter(v -> v != null && !v.isEmpty()).count();
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
