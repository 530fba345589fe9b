// Stand-in for the Kingdee Cosmic platform: a tip shown at a field (an error, or cleared on success).
package kd.bos.form;

public class FieldTip {
    public enum FieldTipsLevel {
        Error, Warning, Info
    }

    public enum FieldTipsTypes {
        notNull, others
    }

    private final FieldTipsLevel level;
    private final FieldTipsTypes type;
    private final String fieldKey;
    private final String content;
    private boolean success;

    public FieldTip(FieldTipsLevel level, FieldTipsTypes type, String fieldKey, String content) {
        this.level = level;
        this.type = type;
        this.fieldKey = fieldKey;
        this.content = content;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public FieldTipsLevel getLevel() {
        return level;
    }

    public FieldTipsTypes getType() {
        return type;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getContent() {
        return content;
    }
}
