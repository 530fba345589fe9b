// Stand-in for the Kingdee Cosmic platform: which properties of a data entity the user changed.
package kd.bos.dataentity.entity;

import java.util.HashSet;
import java.util.Set;

public class DataEntityState {
    private final Set<Integer> bizChanged = new HashSet<>();
    /** The properties set since the object was read from the store; null when it was not read from it. */
    private Set<String> setSinceRead;

    public void setBizChanged(int ordinal, boolean changed) {
        if (changed) {
            bizChanged.add(ordinal);
        } else {
            bizChanged.remove(ordinal);
        }
    }

    public boolean isBizChanged() {
        return !bizChanged.isEmpty();
    }

    public void clear() {
        bizChanged.clear();
    }

    public void markRead() {
        setSinceRead = new HashSet<>();
    }

    void recordSet(String name) {
        if (setSinceRead != null) {
            setSinceRead.add(name);
        }
    }

    /** An update writes only what was set since the read, as the platform writes only changed fields. */
    public boolean isUnchangedSinceRead(String name) {
        return setSinceRead != null && !setSinceRead.contains(name);
    }
}
