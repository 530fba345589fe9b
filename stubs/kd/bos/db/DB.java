// Stand-in for the Kingdee Cosmic platform: global ids from the in-memory store's sequence.
package kd.bos.db;

import standin.Store;

public class DB {
    public static long genGlobalLongId() {
        return Store.newId();
    }

    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.newId();
        }
        return ids;
    }
}
