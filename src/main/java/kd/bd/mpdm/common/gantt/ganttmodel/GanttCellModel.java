/*
 * One cell of a row in the Gantt tree table: the column index it sits in, a field flag, its text
 * value, a tag, an enable flag and a description.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

/**
 * 甘特图树表的单元格
 */
public class GanttCellModel {
    private int colIndex;
    private String fieldFlag;
    /**
     * The value is always kept as text, whatever the field holds.
     */
    private String val;
    private String cellTag;
    private boolean enable;
    private String desc;

    public int getColIndex() { return colIndex; }
    public void setColIndex(int colIndex) { this.colIndex = colIndex; }
    public String getFieldFlag() { return fieldFlag; }
    public void setFieldFlag(String fieldFlag) { this.fieldFlag = fieldFlag; }
    public String getVal() { return val; }
    public void setVal(String val) { this.val = val; }
    public String getCellTag() { return cellTag; }
    public void setCellTag(String cellTag) { this.cellTag = cellTag; }
    public boolean isEnable() { return enable; }
    public void setEnable(boolean enable) { this.enable = enable; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
}
