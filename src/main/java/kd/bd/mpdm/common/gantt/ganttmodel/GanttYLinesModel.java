/*
 * Plain holder for one vertical date line: a type code, a label, a colour and a time. time is a
 * boxed Long that stays null until setTime is called with a primitive long.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

/**
 * 甘特图的竖向日期线（datelinetype 0 为项目开始线）
 */
public class GanttYLinesModel {
    private String datelinetype;
    private String name;
    private String color;
    private Long time;

    public String getDatelinetype() { return datelinetype; }
    public void setDatelinetype(String datelinetype) { this.datelinetype = datelinetype; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public Long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
}
