/*
 * A link between two bars, from one task id to another, with the line position type at each end.
 */
package kd.bd.mpdm.common.gantt.ganttmodel;

import java.util.Objects;

/**
 * 两条横道之间的连线（前置关系）
 */
public class GanttLinkTaskModel {
    private String fromTaskId;
    private String toTaskId;
    private String startLinePosType;
    private String endLinePosType;

    public GanttLinkTaskModel() {
    }

    public GanttLinkTaskModel(String fromTaskId, String toTaskId, String startLinePosType, String endLinePosType) {
        this.fromTaskId = fromTaskId;
        this.toTaskId = toTaskId;
        this.startLinePosType = startLinePosType;
        this.endLinePosType = endLinePosType;
    }

    public String getFromTaskId() { return fromTaskId; }
    public void setFromTaskId(String fromTaskId) { this.fromTaskId = fromTaskId; }
    public String getToTaskId() { return toTaskId; }
    public void setToTaskId(String toTaskId) { this.toTaskId = toTaskId; }
    public String getStartLinePosType() { return startLinePosType; }
    public void setStartLinePosType(String startLinePosType) { this.startLinePosType = startLinePosType; }
    public String getEndLinePosType() { return endLinePosType; }
    public void setEndLinePosType(String endLinePosType) { this.endLinePosType = endLinePosType; }

    /**
     * Only the two task ids are compared, so links that differ only in position types count as
     * equal and a HashSet keeps just one of them.
     */
    @Override
    public boolean equals(Object o) {
        // Also false for null and for objects of other types.
        if (!(o instanceof GanttLinkTaskModel)) {
            return false;
        }
        GanttLinkTaskModel other = (GanttLinkTaskModel) o;
        return Objects.equals(fromTaskId, other.fromTaskId) && Objects.equals(toTaskId, other.toTaskId);
    }

    /**
     * Hashes the same two ids that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(fromTaskId, toTaskId);
    }
}
