// Stand-in for the Kingdee Cosmic platform: a column of a list's filter container.
package kd.bos.filter;

import kd.bos.dataentity.entity.LocaleString;

public class FilterColumn {
    private final String fieldName;
    private LocaleString caption;
    private String defaultValue;

    public FilterColumn(String fieldName, LocaleString caption) {
        this.fieldName = fieldName;
        this.caption = caption;
    }

    public String getFieldName() {
        return fieldName;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
