// Stand-in for the Kingdee Cosmic platform: a report cell style applied to a column's cells whose row meets the condition.
package kd.bos.report.events;

public class CellStyleRule {
    private String fieldKey;
    private String condition;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
