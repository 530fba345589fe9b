// Stand-in for the Kingdee Cosmic platform: a tree entry, whose rows point at their parent row by `pid`.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class TreeEntryProp extends EntryProp {
    public TreeEntryProp(String name, DynamicObjectType itemType) {
        super(name, itemType);
    }

    /** Rows can be deleted when none has a child row outside the given rows. */
    public static boolean canDeleteTreeEntryRows(kd.bos.dataentity.entity.DynamicObjectCollection rows, int[] rowIndexes) {
        java.util.Set<Object> pks = new java.util.HashSet<>();
        for (int i : rowIndexes) {
            pks.add(rows.get(i).getPkValue());
        }
        for (kd.bos.dataentity.entity.DynamicObject row : rows) {
            if (pks.contains(row.get("pid")) && !pks.contains(row.getPkValue())) {
                return false;
            }
        }
        return true;
    }
}
