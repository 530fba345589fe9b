// Stand-in for the Kingdee Cosmic platform: the display style of a report column's cell.
package kd.bos.entity.report;

public class ColumnStyle {
}
