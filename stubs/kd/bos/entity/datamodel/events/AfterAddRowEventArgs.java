// Stand-in for the Kingdee Cosmic platform: rows were added to an entry.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class AfterAddRowEventArgs {
    private final IDataEntityProperty entryProp;
    private final int[] rowIndexes;
    private java.util.List<kd.bos.dataentity.entity.DynamicObject> rows;

    public AfterAddRowEventArgs(IDataEntityProperty entryProp, int[] rowIndexes) {
        this.entryProp = entryProp;
        this.rowIndexes = rowIndexes;
    }

    /** With the entry's rows, so that each added row comes with its data. */
    public AfterAddRowEventArgs(IDataEntityProperty entryProp, int[] rowIndexes, java.util.List<kd.bos.dataentity.entity.DynamicObject> rows) {
        this(entryProp, rowIndexes);
        this.rows = rows;
    }

    public kd.bos.entity.property.EntryProp getEntryProp() {
        return (kd.bos.entity.property.EntryProp) entryProp;
    }

    public kd.bos.entity.datamodel.RowDataEntity[] getRowDataEntities() {
        kd.bos.entity.datamodel.RowDataEntity[] added = new kd.bos.entity.datamodel.RowDataEntity[rowIndexes.length];
        for (int i = 0; i < added.length; i++) {
            added[i] = new kd.bos.entity.datamodel.RowDataEntity(rowIndexes[i], rows == null ? null : rows.get(rowIndexes[i]));
        }
        return added;
    }

    public int[] getRowIndexes() {
        return rowIndexes;
    }
}
