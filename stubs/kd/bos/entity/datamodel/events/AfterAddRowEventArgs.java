// Stand-in for the Kingdee Cosmic platform: rows were added to an entry.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.property.EntryProp;

public class AfterAddRowEventArgs {
    private final IDataEntityProperty entryProp;
    private final int[] rowIndexes;
    private RowDataEntity[] rowDataEntities = new RowDataEntity[0];

    public AfterAddRowEventArgs(IDataEntityProperty entryProp, int[] rowIndexes) {
        this.entryProp = entryProp;
        this.rowIndexes = rowIndexes;
    }

    public AfterAddRowEventArgs(IDataEntityProperty entryProp, RowDataEntity[] rowDataEntities) {
        this(entryProp, new int[rowDataEntities.length]);
        this.rowDataEntities = rowDataEntities;
        for (int i = 0; i < rowDataEntities.length; i++) {
            rowIndexes[i] = rowDataEntities[i].getRowIndex();
        }
    }

    public EntryProp getEntryProp() {
        return (EntryProp) entryProp;
    }

    public RowDataEntity[] getRowDataEntities() {
        return rowDataEntities;
    }

    public int getInsertRow() {
        return rowIndexes.length == 0 ? -1 : rowIndexes[0];
    }
}
