// Stand-in for the Kingdee Cosmic platform: rows were added to an entry.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class AfterAddRowEventArgs {
    private final IDataEntityProperty entryProp;
    private final int[] rowIndexes;

    public AfterAddRowEventArgs(IDataEntityProperty entryProp, int[] rowIndexes) {
        this.entryProp = entryProp;
        this.rowIndexes = rowIndexes;
    }

    public IDataEntityProperty getEntryProp() {
        return entryProp;
    }

    public int[] getRowIndexes() {
        return rowIndexes;
    }

    public int getInsertRow() {
        return rowIndexes.length == 0 ? -1 : rowIndexes[0];
    }
}
