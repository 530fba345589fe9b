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

    public kd.bos.entity.property.EntryProp getEntryProp() {
        return (kd.bos.entity.property.EntryProp) entryProp;
    }

    public kd.bos.entity.datamodel.RowDataEntity[] getRowDataEntities() {
        kd.bos.entity.datamodel.RowDataEntity[] rows = new kd.bos.entity.datamodel.RowDataEntity[rowIndexes.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new kd.bos.entity.datamodel.RowDataEntity(rowIndexes[i], null);
        }
        return rows;
    }

    public int[] getRowIndexes() {
        return rowIndexes;
    }
}
