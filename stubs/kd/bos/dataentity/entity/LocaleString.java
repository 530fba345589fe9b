// Stand-in for the Kingdee Cosmic platform: a multi-language text; here one language.
package kd.bos.dataentity.entity;

public class LocaleString {
    private String value;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    public void setLocaleValue(String value) {
        this.value = value;
    }

    /** How many languages have a text; here one or none. */
    public int size() {
        return value == null || value.isEmpty() ? 0 : 1;
    }

    @Override
    public String toString() {
        return value;
    }
}
