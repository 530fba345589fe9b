// Stand-in for the Kingdee Cosmic platform: a report list column bound to a row field, with its style.
package kd.bos.entity.report;

public class ReportColumn extends AbstractReportColumn {
    private String fieldKey;
    private ColumnStyle style;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setStyle(ColumnStyle style) {
        this.style = style;
    }
}
