// Stand-in for the Kingdee Cosmic platform: one report cell being packaged (its column as source, its row); may stop merging there.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {
    private final DynamicObject rowData;
    private List<String> noMergeKey;

    public PackageDataEvent(Object source, DynamicObject rowData) {
        super(source);
        this.rowData = rowData;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public List<String> getNoMergeKey() {
        return noMergeKey;
    }

    public void setNoMergeKey(List<String> noMergeKey) {
        this.noMergeKey = noMergeKey;
    }
}
