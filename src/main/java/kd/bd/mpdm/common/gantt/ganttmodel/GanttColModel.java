/*
 * Describes one column of the Gantt tree table: id, position, internal name, caption, visibility,
 * alignment, width and font size, all set through plain accessors.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

/**
 * 甘特图树表的一列
 */
public class GanttColModel {
    private String id;
    /**
     * Index, width and font size are ints that read as 0 until set.
     */
    private int colIndex;
    /**
     * colName and colCaption are separate strings, so the caption can change without touching the
     * name.
     */
    private String colName;
    private String colCaption;
    private boolean visible;
    private String colAlign;
    private int colWidth;
    private int fontSize;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getColIndex() { return colIndex; }
    public void setColIndex(int colIndex) { this.colIndex = colIndex; }
    public String getColName() { return colName; }
    public void setColName(String colName) { this.colName = colName; }
    public String getColCaption() { return colCaption; }
    public void setColCaption(String colCaption) { this.colCaption = colCaption; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public String getColAlign() { return colAlign; }
    public void setColAlign(String colAlign) { this.colAlign = colAlign; }
    public int getColWidth() { return colWidth; }
    public void setColWidth(int colWidth) { this.colWidth = colWidth; }
    public int getFontSize() { return fontSize; }
    public void setFontSize(int fontSize) { this.fontSize = fontSize; }
}
