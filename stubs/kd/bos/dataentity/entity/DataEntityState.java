// Stand-in for the Kingdee Cosmic platform: the change state of a data object (which properties the user changed).
package kd.bos.dataentity.entity;

import java.util.HashSet;
import java.util.Set;

public class DataEntityState {
    private final Set<Integer> bizChanged = new HashSet<>();

    public void setBizChanged(int ordinal, boolean changed) {
        if (changed) {
            bizChanged.add(ordinal);
        } else {
            bizChanged.remove(ordinal);
        }
    }

    public boolean isBizChanged(int ordinal) {
        return bizChanged.contains(ordinal);
    }
}
