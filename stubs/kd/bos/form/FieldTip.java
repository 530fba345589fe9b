// Stand-in for the Kingdee Cosmic platform: a tip shown at a field (an error, or cleared on success).
package kd.bos.form;

public class FieldTip {
    public enum FieldTipsLevel {
        Error
    }

    public enum FieldTipsTypes {
        notNull
    }

    private final String fieldKey;
    private final String content;
    private boolean success;

    public FieldTip(FieldTipsLevel level, FieldTipsTypes type, String fieldKey, String content) {
        this.fieldKey = fieldKey;
        this.content = content;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getContent() {
        return content;
    }
}
