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

    private kd.bos.entity.datamodel.RowDataEntity[] rowDataEntities = new kd.bos.entity.datamodel.RowDataEntity[0];

    public AfterAddRowEventArgs(IDataEntityProperty entryProp, kd.bos.entity.datamodel.RowDataEntity[] rowDataEntities) {
        this(entryProp, new int[] {rowDataEntities[0].getRowIndex()});
        this.rowDataEntities = rowDataEntities;
    }

    public int getInsertRow() {
        return rowIndexes[0];
    }

    public kd.bos.entity.datamodel.RowDataEntity[] getRowDataEntities() {
        return rowDataEntities;
    }

    public kd.bos.entity.property.EntryProp getEntryProp() {
        return (kd.bos.entity.property.EntryProp) entryProp;
    }

    public int[] getRowIndexes() {
        return rowIndexes;
    }
}
