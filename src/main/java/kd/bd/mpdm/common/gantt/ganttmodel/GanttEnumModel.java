/*
 * A right-click menu item held by Gantt rows and bars: its callback number, caption and sort
 * index.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

/**
 * 甘特图右键菜单项：标题、事件编码与顺序
 */
public class GanttEnumModel {
    private String cbNumber;
    private String name;
    private int index;

    public GanttEnumModel() {
    }

    /**
     * Fills all three fields at once; the no-argument form leaves the strings null and the index
     * 0.
     */
    public GanttEnumModel(String cbNumber, String name, int index) {
        this.cbNumber = cbNumber;
        this.name = name;
        this.index = index;
    }

    public String getCbNumber() { return cbNumber; }
    public void setCbNumber(String cbNumber) { this.cbNumber = cbNumber; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
}
